// The script of the map component: the modes of the map menu, dragging on the map image, and the
// identify and crossing selector popups. contextPath is set by the page before mapInit().
var contextPath = "";
var dragStart = null;

function mapForm() { return document.forms["Simple"]; }

function mapMode() { return parseInt(mapForm().mode.value, 10); }

// Modes: drill down 0, drill up 1, zoom in 2, zoom out 3, pan 4, full extent 5, identify 6,
// expand 7, collapse 8, select 9, clear selection 10, filter 11. Drill up, full extent, clear
// selection and filter act at once; the others wait for a click or a drag on the map.
function setMode(n) {
  mapForm().mode.value = n;
  if (n == 1 || n == 5 || n == 10 || n == 11) {
    mapForm().submit();
  }
}

function mapPoint(e) {
  var r = document.getElementById("imageId").getBoundingClientRect();
  return { x: Math.round(e.clientX - r.left), y: Math.round(e.clientY - r.top) };
}

function showBand(a, b) {
  var band = document.getElementById("zoomLayer");
  var r = document.getElementById("imageId").getBoundingClientRect();
  band.style.position = "absolute";
  band.style.border = "1px dashed red";
  band.style.pointerEvents = "none";
  band.style.left = (window.scrollX + r.left + Math.min(a.x, b.x)) + "px";
  band.style.top = (window.scrollY + r.top + Math.min(a.y, b.y)) + "px";
  band.style.width = Math.abs(b.x - a.x) + "px";
  band.style.height = Math.abs(b.y - a.y) + "px";
  band.style.display = "block";
}

function mapInit() {
  window.name = "sasMapWindow";
  var image = document.getElementById("imageId");
  if (!image) {
    return;
  }
  image.ondragstart = function () { return false; };
  image.onmousedown = function (e) {
    if (mapMode() == 2 || mapMode() == 4) {
      dragStart = mapPoint(e);
      return false;
    }
  };
  image.onmousemove = function (e) {
    if (dragStart != null && mapMode() == 2) {
      showBand(dragStart, mapPoint(e));
    }
  };
  image.onmouseup = function (e) {
    if (dragStart != null) {
      var end = mapPoint(e), f = mapForm();
      f.startx.value = dragStart.x; f.starty.value = dragStart.y;
      f.endx.value = end.x; f.endy.value = end.y;
      dragStart = null;
      f.submit();
    }
  };
  // A click posts map.x and map.y through the image input, except in the drag modes and in
  // identify mode, which opens the identify popup instead.
  image.onclick = function (e) {
    if (mapMode() == 2 || mapMode() == 4) {
      return false;
    }
    if (mapMode() == 6) {
      var p = mapPoint(e);
      window.open(contextPath + "/MethodInvocationServlet?CLASS_PARAMETER="
        + "com.ralnoro.servlet.tbeans.graphics.html.MapComponent&endx=" + p.x + "&endy=" + p.y,
        "IdentifyPage", "width=400, height=400 scrollbars=yes");
      return false;
    }
  };
}

// The crossing selector popup: its choices go to the map's form in the opening window, which
// posts them as the parameter "crossing".
function submitCrossing(selector) {
  var f = window.opener.document.forms["Simple"];
  for (var i = 0; i < selector.elements.length; i++) {
    var e = selector.elements[i];
    if (e.name == "crossing") {
      var input = window.opener.document.createElement("input");
      input.type = "hidden"; input.name = "crossing"; input.value = e.value;
      f.appendChild(input);
    }
  }
  f.submit();
  window.close();
  return false;
}
