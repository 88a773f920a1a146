/*
 * Client script of the windows drawn by the v4 path (v4.ComponentGraphics), which includes it in
 * the page. Sends the clicks, double clicks, right clicks, wheel turns and typing in the drawn
 * components to the router as '/event/<name>/<type>/<modifiers>/<params>' actions, which
 * v4.AjaxSwingV4Updater replays on the components. Needs jQuery and ajaxswing.js.
 */

var ajaxSwingV4 = {clickTimer: null, wheel: 0, wheelTimer: null, timers: {}};

/** Modifier letters of an event: s shift, c ctrl, a alt. */
function ajaxSwingV4Modifiers(event) {
    return (event.shiftKey ? 's' : '') + (event.ctrlKey ? 'c' : '') + (event.altKey ? 'a' : '');
}

/**
 * The component a mouse event lands in and the point in it: the nearest drawn component placed by
 * an element of its own, else the window. The server hands the event on to the deepest component
 * at the point.
 */
function ajaxSwingV4Target(event) {
    if (/^(INPUT|TEXTAREA)$/.test(event.target.nodeName))
        return null;
    for (var e = event.target; e && e.id !== 'rootContainer'; e = e.parentNode) {
        if (!$(e).hasClass('v4'))
            continue;
        if (e.id && e.style.position === 'absolute') {
            var p = ajaxSwingPoint(e, event);
            return {name: e.id, x: p.x, y: p.y};
        }
        if (e.hasAttribute('left')) {
            var root = ajaxSwingPoint(ajaxSwingById('rootContainer'), event);
            return {name: e.parentNode.id, x: root.x - parseInt(e.getAttribute('left'), 10),
                y: root.y - parseInt(e.getAttribute('top'), 10)};
        }
    }
    return null;
}

/** Posts a v4 event with the scroll positions of the drawn scroll panes, as '<pane>Value' = 'x,y'. */
function ajaxSwingV4Event(name, type, modifiers, params) {
    var form = ajaxSwingForm();
    $('#rootContainer .v4-jviewport').each(function () {
        var pane = $(this.parentNode).closest('.v4[id]')[0];
        if (!form || !pane || (this.scrollHeight <= this.clientHeight && this.scrollWidth <= this.clientWidth))
            return;
        var input = ajaxSwingField(pane.id + 'Value');
        if (!input)
            input = $('<input type="hidden">').attr('name', pane.id + 'Value').appendTo(form)[0];
        input.value = this.scrollLeft + ',' + this.scrollTop;
    });
    return doSubmit('/event/' + name + '/' + type + '/' + modifiers + '/' + params);
}

/** A single click waits a moment: when a double click follows, only that is sent. */
$(document).on('click.ajaxswingv4', function (event) {
    var t = event.detail > 1 ? null : ajaxSwingV4Target(event), modifiers = ajaxSwingV4Modifiers(event);
    if (!t)
        return;
    clearTimeout(ajaxSwingV4.clickTimer);
    ajaxSwingV4.clickTimer = setTimeout(function () {
        ajaxSwingV4Event(t.name, 'click', modifiers, t.x + '_' + t.y);
    }, 250);
}).on('dblclick.ajaxswingv4', function (event) {
    var t = ajaxSwingV4Target(event);
    if (!t)
        return;
    clearTimeout(ajaxSwingV4.clickTimer);
    ajaxSwingV4Event(t.name, 'click2', ajaxSwingV4Modifiers(event), t.x + '_' + t.y);
}).on('contextmenu.ajaxswingv4', function (event) {
    var t = ajaxSwingV4Target(event);
    if (!t)
        return;
    event.preventDefault();
    ajaxSwingV4Event(t.name, 'context', ajaxSwingV4Modifiers(event), t.x + '_' + t.y);
}).on('wheel.ajaxswingv4', function (event) {
    var e = event.originalEvent, t = ajaxSwingV4Target(e);
    if (!t || !e.deltaY)
        return;
    for (var s = e.target; s && s.id !== 'rootContainer'; s = s.parentNode)
        if (s.scrollHeight > s.clientHeight && /(auto|scroll)/.test($(s).css('overflow-y')))
            return;                                  // the browser scrolls a drawn scroll pane itself
    event.preventDefault();
    ajaxSwingV4.wheel += e.deltaY > 0 ? 1 : -1;
    clearTimeout(ajaxSwingV4.wheelTimer);
    ajaxSwingV4.wheelTimer = setTimeout(function () {
        var turns = ajaxSwingV4.wheel;
        ajaxSwingV4.wheel = 0;
        ajaxSwingV4Event(t.name, 'mousewheel', ajaxSwingV4Modifiers(e) + '~' + turns, t.x + '_' + t.y);
    }, 150);
}).on('input.ajaxswingv4', 'input.htmlInput, textarea.htmlInput', function () {
    var input = this;
    if (input.getAttribute('noupdate') === 'true')
        return;                                      // the text goes with the next post
    clearTimeout(ajaxSwingV4.timers[input.name]);
    ajaxSwingV4.timers[input.name] = setTimeout(function () {
        input.setAttribute('submittedValue', input.value);
        ajaxSwingV4Event(input.name, 'type', '', input.value);
    }, 300);
}).on('keydown.ajaxswingv4', 'input.htmlInput, textarea.htmlInput', function (event) {
    if (event.keyCode !== 13 && event.keyCode !== 27)
        return;
    if (event.keyCode === 13 && this.nodeName === 'TEXTAREA')
        return;
    event.preventDefault();
    clearTimeout(ajaxSwingV4.timers[this.name]);     // the text goes with this post
    ajaxSwingV4Event(this.name, 'keydown', '', ajaxSwingV4Modifiers(event) + '_' + event.keyCode);
});

function onInputFocus(event, element) {
    return true;
}

/** A click in a drawn text field moves its caret there. */
function onInputMouseClick(event, element) {
    if (element.value === element.getAttribute('submittedValue') && element.selectionStart === element.selectionEnd)
        ajaxSwingV4Event(element.name, 'caret', '', element.selectionStart);
    return true;
}

/** The text of a drawn text field, set after the page or answer is in place. */
function onInputSetValue(name, value) {
    var input = ajaxSwingById(name + 'Input');
    if (input) {
        input.value = value;
        input.setAttribute('submittedValue', value);
    }
}

/** Scroll pane whose scrolling the application listens to: the position is sent when it rests. */
function onAjaxSwingScroll(element, name) {
    clearTimeout(ajaxSwingV4.timers[name]);
    ajaxSwingV4.timers[name] = setTimeout(function () {
        ajaxSwingV4Event(name, 'scroll', '', element.scrollLeft + '_' + element.scrollTop);
    }, 300);
}
