/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.ralnoro.graphics.map;

class Categorizor$1
{
}
