package com.ralnoro.servlet.beans.mddbtable.html;

/** The resource lookup, reached from this package. */
class RB extends com.ralnoro.graphics.map.RB {
}
