/*
 * Declares an empty package-private class with no members.
 */
package com.prinerio.protecteye.filter;

class ColorsPlaceholder {
}
