package com.ralnoro.servlet.tbeans.graphics.html;

/*synthetic*/ class MapComponent$1 {
}
