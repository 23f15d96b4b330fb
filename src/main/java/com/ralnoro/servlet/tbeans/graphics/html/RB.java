package com.ralnoro.servlet.tbeans.graphics.html;

/** The resource lookup, reached from this package. */
class RB extends com.ralnoro.graphics.map.RB {
}
