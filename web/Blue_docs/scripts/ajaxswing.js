/*
 * Client script of the pages. Posts the page form to the router by Ajax, applies the JSON answers
 * (component inserts, updates and deletes, scripts, focus, redirects) and drives the client side of
 * the rendered components: windows, splitters, tabs, scroll panes, tables, trees, menus, combo boxes,
 * sliders, accordions, tooltips, validation and drag and drop. Needs jQuery and jQuery UI, loaded
 * before this file; the page's header script follows it.
 */

/* ---- globals the rendered pages read or set ---- */

/** URL of the theme folder (<docs>/<theme>_docs), taken from this script's own address. */
var ajaxSwingThemeDocsURL = (function () {
    var src = document.currentScript ? document.currentScript.src : '';
    return src.replace(/\/scripts\/[^\/]*$/, '');
})();
/** URL of the docs root, the parent of the theme folder; temp files live in <docs>/temp. */
var ajaxSwingDocsURL = ajaxSwingThemeDocsURL.replace(/\/[^\/]*$/, '');

var activeButton = null;                       // element that opened the current menu or popup
var eventSource = null;
var ajaxSwingFocusBackElement = null;          // text field the user is typing in
var ajaxSwingCurrentCellEditClickElement = null;
var ajaxSwingSessionExpirationInterval = null;
var ajaxSwingKeepSessionAlive = false;
var ajaxswingDisableAjax = false;
var ajaxSwingTrees = {};                       // AjaxSwingTree objects by tree id

/** Client state: request in flight, queued action, changes since the last post, timers. */
var ajaxSwing = {
    busy: false, pending: null, changes: false,
    updateInterval: 0, updateTimer: null, resizeTimer: null,
    scrollTimers: {}, dirtyWindows: [], activeWindow: null, menus: [], ignoreClientErrors: false
};

/* ---- small helpers ---- */

function ajaxSwingById(id) {
    return id ? document.getElementById(id) : null;
}

function ajaxSwingForm() {
    return document.getElementById('AjaxSwingForm');
}

function ajaxSwingField(name) {
    var form = ajaxSwingForm();
    return form ? form.elements[name] : null;
}

/** Position of the event relative to the element, as whole pixels. */
function ajaxSwingPoint(element, event) {
    var r = element ? element.getBoundingClientRect() : {left: 0, top: 0};
    return {x: Math.round(event.clientX - r.left), y: Math.round(event.clientY - r.top)};
}

/** Runs the JavaScript held in an attribute (e.g. submitOnChange) with the element as this. */
function ajaxSwingRunAttribute(element, name) {
    var code = element.getAttribute(name);
    if (code)
        (new Function(code)).call(element);
}

/** Follows the mouse from a mousedown: move(dx, dy, event) while dragging, end(dx, dy, event) on release. */
function ajaxSwingDrag(event, move, end) {
    var x0 = event.pageX, y0 = event.pageY;
    $(document).on('mousemove.ajaxswingdrag', function (e) {
        move(e.pageX - x0, e.pageY - y0, e);
        return false;
    }).on('mouseup.ajaxswingdrag', function (e) {
        $(document).off('.ajaxswingdrag');
        end(e.pageX - x0, e.pageY - y0, e);
    });
}

function ajaxSwingClamp(value, min, max) {
    return Math.max(min, Math.min(max, value));
}

/** Parses the router's answer; json-rpc answers are JSON, the fast scroll answer "{skipUpdate:true}" is not. */
function ajaxSwingParse(text) {
    try {
        return JSON.parse(text);
    } catch (e) {
        return (new Function('return (' + text + ');'))();
    }
}

function ajaxSwingClientWidth() {
    return document.documentElement.clientWidth;
}

function ajaxSwingClientHeight() {
    return document.documentElement.clientHeight;
}

/* ---- posting the form and applying the answer ---- */

/**
 * Posts the form by Ajax with the given action (e.g. '/event/<name>', '/button/<name>', 'update')
 * and applies the answer. Returns false so that link handlers cancel the navigation. While a
 * request is in flight the last action asked for waits and is posted after it.
 */
function doSubmit(action) {
    var form = ajaxSwingForm();
    if (typeof action !== 'string')
        action = 'update';
    if (!form)
        return false;
    if (ajaxSwing.busy) {
        ajaxSwing.pending = action;
        return false;
    }
    if (ajaxswingDisableAjax)
        return doNonAjaxSubmit(action);
    ajaxSwingBeforeSubmit(form, action, 'true');
    var data = $(form).serialize();
    ajaxSwingAfterSerialize();
    if (typeof resetSessionExpirationInterval === 'function')
        resetSessionExpirationInterval();
    ajaxSwingSend(data, true);
    return false;
}

/** Posts the whole (multipart) form the ordinary way, so file inputs upload; the answer is a page. */
function doNonAjaxSubmit(action) {
    var form = ajaxSwingForm();
    if (!form)
        return false;
    ajaxSwingBeforeSubmit(form, action, 'false');
    ajaxSwingTeardown();
    form.submit();
    return false;
}

/**
 * Runs the AJS_onSubmit hooks the rendered scripts set on elements, writes changed window geometry
 * and the request's fields: the action, whether it goes by Ajax and whether the client changed anything.
 */
function ajaxSwingBeforeSubmit(form, action, ajax) {
    $('[id]', form).each(function () {
        if (typeof this.AJS_onSubmit === 'function')
            this.AJS_onSubmit();
    });
    $.each(ajaxSwing.dirtyWindows, function (i, win) {
        var input = ajaxSwingField(win.id + 'Value');
        if (input && input.value !== undefined)
            input.value = ajaxSwingWindowValue(win);
    });
    form.elements.__Action.value = action;
    form.elements.__Ajax.value = ajax;
    form.elements.__HasClientChanges.value = ajaxSwing.changes ? 'true' : 'false';
}

/** Window values are sent once; later posts leave the geometry to the server. */
function ajaxSwingAfterSerialize() {
    $.each(ajaxSwing.dirtyWindows, function (i, win) {
        var input = ajaxSwingField(win.id + 'Value');
        if (input && input.value !== undefined)
            input.value = '';
        win.ajaxSwingMoved = win.ajaxSwingActivated = false;
    });
    ajaxSwing.dirtyWindows = [];
}

/** Sends urlencoded data to the submit URL, one request at a time; a form post takes the client changes along. */
function ajaxSwingSend(data, formPost) {
    var form = ajaxSwingForm(), changes = formPost && ajaxSwing.changes, replaced = false;
    ajaxSwing.busy = true;
    if (formPost)
        ajaxSwing.changes = false;
    $('body').addClass('ajaxswing-busy');
    $.ajax({url: form.action, type: 'POST', data: data, dataType: 'text', cache: false})
        .done(function (text, status, xhr) {
            replaced = ajaxSwingHandleAnswer(text, xhr);
        })
        .fail(function (xhr, status) {
            ajaxSwing.changes = ajaxSwing.changes || changes;
            showErrorMessageUI('The server did not answer the request (' + (xhr.status || status) + ').',
                0, xhr.responseText, 'Connection error', null);
        })
        .always(function () {
            if (replaced)
                return;
            ajaxSwing.busy = false;
            $('body').removeClass('ajaxswing-busy');
            postSubmitAjaxSwingWindows();
            if (ajaxSwing.pending !== null) {
                var next = ajaxSwing.pending;
                ajaxSwing.pending = null;
                doSubmit(next);
            }
        });
}

/**
 * Handles the text of an answer: JSON is applied to the page; an HTML page that came by redirect
 * (error or initializing page) is opened at its address, any other HTML page replaces this
 * document, which then posts the action that waited. Returns true when the document is left.
 */
function ajaxSwingHandleAnswer(text, xhr) {
    text = String(text || '').trim();
    if (!text)
        return false;
    if (text.charAt(0) === '{') {
        ajaxSwingApply(ajaxSwingParse(text));
        return false;
    }
    var form = ajaxSwingForm(), url = xhr && xhr.responseURL;
    ajaxSwingTeardown();
    if (url && form && url.split('?')[0] !== form.action.split('?')[0]) {
        location.href = url;
    } else {
        var next = ajaxSwing.pending;
        document.open();
        if (next !== null)       // the action asked for while this request was in flight is posted from the new page
            window.addEventListener('load', function () { doSubmit(next); });
        document.write(text);
        document.close();
    }
    return true;
}

/** Stops the timers and handlers of this page before the document is left or rewritten. */
function ajaxSwingTeardown() {
    setUpdateInterval(0);
    clearInterval(ajaxSwingSessionExpirationInterval);
    clearTimeout(ajaxSwing.resizeTimer);
    $.each(ajaxSwing.scrollTimers, function (id, timer) { clearTimeout(timer); });
    $(window).off('.ajaxswing');
    $(document).off('.ajaxswing');
}

/** Applies a JSON answer (positioned.AjaxResponse). */
function ajaxSwingApply(answer) {
    if (answer.skipUpdate)
        return;
    ajaxSwing.ignoreClientErrors = !!answer.ignoreClientErrors;
    if (answer.errorMessage) {
        showErrorMessageUI(answer.errorMessage, 0, answer.errorMessageDetails, answer.errorMessageTitle,
            {errorMessageAutoRefreshText: answer.errorMessageAutoRefreshText, errorRefreshTime: answer.errorRefreshTime});
        return;
    }
    var focus = ajaxSwingFocusState(), cellEditor = ajaxSwing.cellEditor;
    ajaxSwing.cellEditor = null;
    try {
        $.each(answer.actionableComponentStates || [], function (i, state) {
            ajaxSwingApplyState(state);
        });
        if (cellEditor && $(ajaxSwingById(cellEditor + 'editor')).css('display') === 'none')
            enableCellEditor(cellEditor);
        if (answer.script)
            $.globalEval(answer.script);
        if (answer.requestId && ajaxSwingField('__RequestId'))
            ajaxSwingField('__RequestId').value = answer.requestId;
        postSubmitAjaxSwingWindows();
        if (answer.activeWindowId)
            setAjaxSwingActiveWindow(ajaxSwingById(answer.activeWindowId));
        ajaxSwingRestoreFocus(answer.focusedComponentId, focus);
    } catch (e) {
        ajaxSwingClientError(e);
    }
    if (typeof answer.updateInterval === 'number' && answer.updateInterval !== ajaxSwing.updateInterval)
        setUpdateInterval(answer.updateInterval);
    if (answer.redirectURL)
        location.href = answer.redirectURL;
    if (answer.update)
        doSubmit('update');
}

/** One component state: 1 delete, 2 insert, 3 update; its javaScript runs after the HTML is in place. */
function ajaxSwingApplyState(state) {
    var element = ajaxSwingById(state.componentId), root = /^\s*<[^>]*?\sid="([^"]+)"/.exec(state.html || '');
    if (!element && root)                        // an AWT component drawn by its peer's delegate has the delegate's id
        element = ajaxSwingById(root[1]);
    if (state.action === 1) {
        if (element)
            ajaxSwingReplace(element, '');
    } else if (state.action === 2 || state.action === 3) {
        if (element) {
            ajaxSwingReplace(element, state.html);
        } else {
            var parent = ajaxSwingById(state.parentId + 'Inner') || ajaxSwingById(state.parentId)
                || ajaxSwingById('rootContainer');
            $(parent).append(state.html);
        }
    }
    if (state.javaScript)
        $.globalEval(state.javaScript);
}

/** Replaces an element (with the scripts rendered right after it) by new HTML, whose scripts run. */
function ajaxSwingReplace(element, html) {
    var next = element.nextSibling;
    while (next && (next.nodeName === 'SCRIPT' || (next.nodeType === 3 && !next.nodeValue.trim()))) {
        var after = next.nextSibling;
        next.parentNode.removeChild(next);
        next = after;
    }
    if (html)
        $(element).replaceWith(html);
    else
        $(element).remove();
}

/** Remembers the focused text input, so typing during a request survives its re-rendering. */
function ajaxSwingFocusState() {
    var e = document.activeElement;
    if (!e || !e.id || !/^(INPUT|TEXTAREA|SELECT)$/.test(e.nodeName))
        return null;
    return {id: e.id, value: e.value, sent: e.ajaxSwingSent, start: e.selectionStart, end: e.selectionEnd};
}

function ajaxSwingFocusable(element) {
    return element && /^(INPUT|TEXTAREA|SELECT|BUTTON|A)$/.test(element.nodeName) && element.type !== 'hidden'
        && !element.disabled && $(element).is(':visible') ? element : null;
}

function ajaxSwingRestoreFocus(componentId, before) {
    var element = componentId ? ajaxSwingFocusable(document.getElementsByName(componentId)[0])
        || ajaxSwingFocusable(ajaxSwingById(componentId + 'Input')) || ajaxSwingFocusable(ajaxSwingById(componentId)) : null;
    if (before && (!element || element.id === before.id))
        element = ajaxSwingFocusable(ajaxSwingById(before.id));
    if (!element && ajaxSwingFocusBackElement)
        element = ajaxSwingFocusable(ajaxSwingById(ajaxSwingFocusBackElement.id));
    if (!element)
        return;
    if (element !== document.activeElement)
        element.focus();
    if (before && element.id === before.id && before.value !== element.value && element.value === before.sent
        && element.setSelectionRange) {
        element.value = before.value;
        element.ajaxSwingSent = before.sent;
        try { element.setSelectionRange(before.start, before.end); } catch (e) { /* not a text input */ }
    }
}

/** Client side failures: shown with a refresh unless the application ignores client errors. */
function ajaxSwingClientError(e) {
    if (window.console)
        console.error(e);
    if (!ajaxSwing.ignoreClientErrors)
        showErrorMessageUI('The page could not be updated: ' + $('<div>').text(String(e)).html(), 0, e && e.stack,
            'Client error', {errorMessageAutoRefreshText: 'Auto refresh in', errorRefreshTime: 5});
}

/**
 * Shows a message box. data.errorRefreshTime > 0 counts down (after data.errorMessageAutoRefreshText)
 * and then refreshes the page from the server.
 */
function showErrorMessageUI(message, level, details, title, data) {
    $('#ajaxSwingMessage').remove();
    var box = $('<div id="ajaxSwingMessage" class="messageBox"><div class="windowBar"></div>'
        + '<div class="messageText"></div><div class="messageButtons"><span class="messageRefresh"></span> '
        + '<button type="button">OK</button></div></div>').appendTo(document.body);
    box.find('.windowBar').text(title || 'Message');
    box.find('.messageText').html(message || '');
    if (details) {
        var pre = $('<pre class="messageDetails"></pre>').text(details).hide().insertAfter(box.find('.messageText'));
        $('<button type="button">Details</button>').on('click', function () { pre.toggle(); })
            .prependTo(box.find('.messageButtons'));
    }
    var seconds = data && data.errorRefreshTime > 0 ? data.errorRefreshTime : 0, timer = null;
    function tick() {
        if (seconds <= 0) {
            box.remove();
            doSubmit('refresh');
            return;
        }
        box.find('.messageRefresh').text((data.errorMessageAutoRefreshText || '') + ' ' + seconds--);
        timer = setTimeout(tick, 1000);
    }
    if (seconds)
        tick();
    box.find('button').last().on('click', function () {
        clearTimeout(timer);
        box.remove();
    });
}

function notifyBeforeSessionExpiration(message) {
    showErrorMessageUI(message, 0, null, null, null);
}

/* ---- polling, fast submits, browser resize ---- */

/** Pings the router every seconds (0 stops); an answer with update:true posts an update. */
function setUpdateInterval(seconds) {
    clearInterval(ajaxSwing.updateTimer);
    ajaxSwing.updateTimer = null;
    ajaxSwing.updateInterval = seconds;
    if (seconds > 0)
        ajaxSwing.updateTimer = setInterval(ajaxSwingPing, seconds * 1000);
}

function ajaxSwingPing() {
    if (!ajaxSwing.busy)
        ajaxSwingSendAction('ping', {keepSessionAlive: ajaxSwingKeepSessionAlive ? 'true' : 'false'});
}

/** A fast submit runs a registered server handler without applying the form or counting a request. */
function ajaxSwingFastSubmit(action, params) {
    ajaxSwingSendAction(action, $.extend({__FastSubmit: 'true'}, params));
}

/** Sends an action with the page's request id and the given parameters instead of the form. */
function ajaxSwingSendAction(action, params) {
    var requestId = ajaxSwingField('__RequestId');
    if (requestId)
        ajaxSwingSend($.param($.extend({__Action: action, __Ajax: 'true', __RequestId: requestId.value}, params)));
}

/* ---- windows ---- */

/**
 * Client side of a rendered window (frame, dialog, internal frame): moving by the title bar,
 * resizing by the resize button, maximize/restore and activation. Geometry goes to <id>Value as
 * x,y,width,height,zIndex,maximum,active on the next post. The close button posts its own action.
 */
function AjaxSwingWindow(id, x, y, maximized, dynamicEvents, barId, resizeButtonId, maximizeButtonId, closeButtonId) {
    var win = ajaxSwingById(id);
    if (!win)
        return;
    win.ajaxSwingMaximized = !!maximized;
    if (win.parentNode && win.parentNode.id !== 'rootContainer')   // a maximized internal frame fills its desktop,
        $(win).toggleClass('windowMaximized', !!maximized);         // its style keeps the normal bounds it posts
    if (!maximized) {
        win.style.left = x + 'px';
        win.style.top = y + 'px';
    }
    $(win).on('mousedown', function (e) {
        if ($(e.target).closest('.window')[0] === win)
            ajaxSwingActivateWindow(win);
    });
    $(ajaxSwingById(barId)).on('mousedown', function (e) {
        if (e.which !== 1 || maximized)
            return true;
        ajaxSwingActivateWindow(win);
        var left = parseInt(win.style.left, 10) || 0, top = parseInt(win.style.top, 10) || 0;
        ajaxSwingDrag(e, function (dx, dy) {
            win.style.left = (left + dx) + 'px';
            win.style.top = Math.max(0, top + dy) + 'px';
        }, function (dx, dy) {
            if (!dx && !dy)
                return;
            ajaxSwingWindowChanged(win);
            if (dynamicEvents)
                doSubmit('update');
        });
        return false;
    });
    $(ajaxSwingById(resizeButtonId)).on('mousedown', function (e) {
        if (e.which !== 1 || maximized)
            return true;
        var width = $(win).width(), height = $(win).height();
        ajaxSwingDrag(e, function (dx, dy) {
            $(win).width(Math.max(60, width + dx)).height(Math.max(40, height + dy));
        }, function () {
            if ($(win).width() === width && $(win).height() === height)
                return;
            ajaxSwingWindowChanged(win);
            doSubmit('update');
        });
        return false;
    });
    $(ajaxSwingById(maximizeButtonId)).on('click', function () {
        ajaxSwingWindowChanged(win);                             // the server reads the action with <id>Value
        if (win.parentNode && win.parentNode.id === 'rootContainer')
            return doSubmit('/window/' + id + '/maximize');
        win.ajaxSwingMaximized = !win.ajaxSwingMaximized;       // internal frame: the maximum flag of <id>Value
        return doSubmit('update');
    });
}

function ajaxSwingWindowChanged(win) {
    win.ajaxSwingMoved = true;
    ajaxSwing.changes = true;                  // else the server stops applying the form at the action's component
    ajaxSwingDirtyWindow(win);
}

/** The window's value goes with the next post. */
function ajaxSwingDirtyWindow(win) {
    if ($.inArray(win, ajaxSwing.dirtyWindows) < 0)
        ajaxSwing.dirtyWindows.push(win);
}

/** A click into a window that is not active raises it and tells the server on the next post. */
function ajaxSwingActivateWindow(win) {
    if (ajaxSwing.activeWindow === win)
        return;
    var z = 0;
    $(win).siblings('.window').each(function () {
        z = Math.max(z, parseInt($(this).css('z-index'), 10) || 0);
    });
    if ((parseInt($(win).css('z-index'), 10) || 0) <= z)
        win.style.zIndex = z + 1;
    setAjaxSwingActiveWindow(win);
    win.ajaxSwingActivated = true;
    ajaxSwingDirtyWindow(win);
}

/**
 * The server adds the insets to the width and height it gets and, for top-level windows, takes off
 * the 20px title bar: so the size sent is the window's size as the server wrote it (title bar
 * included, a frame's or dialog's border not), which the user's dragging has changed. Activation
 * alone sends no size.
 */
function ajaxSwingWindowValue(win) {
    var width = 0, height = 0;
    if (win.ajaxSwingMoved) {
        width = parseInt(win.style.width, 10) || win.offsetWidth;
        height = parseInt(win.style.height, 10) || win.offsetHeight;
    }
    return [parseInt(win.style.left, 10) || 0, parseInt(win.style.top, 10) || 0, width, height,
        win.style.zIndex || '', win.ajaxSwingMaximized ? 'true' : 'false',
        ajaxSwing.activeWindow === win ? 'true' : 'false'].join(',');
}

/** Marks the active window (set by the server on each page and answer). */
function setAjaxSwingActiveWindow(element) {
    if (!element)
        return;
    $('.activeWindow').removeClass('activeWindow');
    $(element).addClass('activeWindow');
    ajaxSwing.activeWindow = element;
}

/** After every page and answer: the modal pane goes right under the topmost modal dialog, if any. */
function postSubmitAjaxSwingWindows() {
    var pane = ajaxSwingById('AjaxSwingModalPane'), top = -1;
    if (pane) {
        $('#rootContainer > .window[modal=true]').each(function () {
            top = Math.max(top, parseInt($(this).css('z-index'), 10) || 0);
        });
        if (top >= 0)
            $(pane).css({display: 'block', zIndex: top - 1, opacity: 0.3, cursor: 'default'});
        else
            $(pane).css('display', 'none');
    }
    ajaxSwingRestoreScrollPanes();
}

/** Covers the page while a request runs (tree blockUI). */
function ajaxSwingBlockUI() {
    $(ajaxSwingById('AjaxSwingModalPane')).css({display: 'block', zIndex: 2147483000, opacity: 0, cursor: 'wait'});
}

/** Enter on a field clicks the default button of its window (attribute default="true"). */
function ajaxSwingClickDefaultButton(element) {
    var scope = $(element).closest('.window, .frame-maximized');
    var button = (scope.length ? scope : $(document)).find('[default=true]').filter(':visible')[0];
    if (!button)
        return false;
    button.click();
    return true;
}

/** Key handler of an undecorated (maximized) frame. */
function fenOnMazimizedKeydown(frameId, event) {
    if (event.keyCode === 13 && !/^(TEXTAREA|SELECT|BUTTON|A)$/.test(event.target.nodeName)
        && ajaxSwingClickDefaultButton(event.target))
        return false;
    return true;
}

/* ---- split panes, tabbed panes, scroll panes ---- */

/**
 * Drags the splitter image <id>_Splitter; the new divider location goes to <id>Value and is posted
 * as the split pane's event when it has listeners, else as an update.
 */
function AjaxSwingSplitter(id, x, y, width, height, horizontal, dividerSize, location, minimumSize,
                           live, step, onMove, onEnd, submitOnResize) {
    var splitter = ajaxSwingById(id + '_Splitter');
    if (!splitter)
        return;
    var max = (horizontal ? width : height) - dividerSize - minimumSize;
    $(splitter).on('mousedown', function (e) {
        if (e.which !== 1)
            return true;
        var position = location;
        function place(dx, dy) {
            position = ajaxSwingClamp(location + (horizontal ? dx : dy), minimumSize, Math.max(minimumSize, max));
            splitter.style[horizontal ? 'left' : 'top'] = position + 'px';
        }
        ajaxSwingDrag(e, place, function (dx, dy) {
            place(dx, dy);
            if (position === location)
                return;
            ajaxSwingById(id + 'Value').value = position;
            ajaxSwing.changes = true;
            doSubmit(submitOnResize ? '/event/' + id : 'update');
        });
        return false;
    });
}

/** jQuery UI tabs over the rendered ul.ui-tabs-nav; the index goes to <id>Value, with listeners as /tab/<id>/<i>. */
function tabbedPaneInit(id, selected, disabled, dynamicEvents) {
    var pane = ajaxSwingById(id);
    if (!pane)
        return;
    $(pane).tabs({
        active: selected,
        disabled: disabled,
        beforeActivate: function (event, ui) {
            var index = ui.newTab.index();
            ajaxSwingById(id + 'Value').value = index;
            ajaxSwing.changes = true;
            if (dynamicEvents) {
                doSubmit('/tab/' + id + '/' + index);
                return false;
            }
            return true;
        }
    });
}

/** Scroll of <id>Inner: the position goes to <id>Value and, after a pause, to the server's ajaxScroll handler. */
function scrollPaneScroll(id) {
    var inner = ajaxSwingById(id + 'Inner'), input = ajaxSwingById(id + 'Value');
    if (!inner || !input)
        return;
    var value = inner.scrollLeft + ',' + inner.scrollTop;
    if (input.value === value)
        return;
    input.value = value;
    clearTimeout(ajaxSwing.scrollTimers[id]);
    ajaxSwing.scrollTimers[id] = setTimeout(function () { ajaxSwingScrollSubmit(id, false); }, 300);
}

/** Asks the server for the components around the visible area (preload renders a wider area). */
function ajaxSwingScrollSubmit(id, preload) {
    var inner = ajaxSwingById(id + 'Inner');
    if (!inner)
        return;
    if (ajaxSwing.busy) {
        ajaxSwing.scrollTimers[id] = setTimeout(function () { ajaxSwingScrollSubmit(id, preload); }, 300);
        return;
    }
    var params = {scrollPaneId: id, scrollLeft: inner.scrollLeft, scrollTop: inner.scrollTop};
    if (preload)
        params.scrollPanePreload = 'true';
    ajaxSwingFastSubmit('ajaxScroll', params);
}

function scrollPaneStartPreCache(id) {
    ajaxSwing.scrollTimers[id] = setTimeout(function () { ajaxSwingScrollSubmit(id, true); }, 500);
}

/** AJS_onSubmit hook of a scroll pane's outer div: posts the current scroll position. */
function scrollPaneOnSubmit() {
    var inner = ajaxSwingById(this.id + 'Inner'), input = ajaxSwingById(this.id + 'Value');
    if (inner && input)
        input.value = inner.scrollLeft + ',' + inner.scrollTop;
}

/** Keeps the row and column headers (outside the scrolling div) in line with the scrolled content. */
function scrollPaneSyncronize(id) {
    var inner = ajaxSwingById(id + 'Inner');
    if (!inner)
        return;
    ajaxSwingShiftHeader(ajaxSwingById(inner.getAttribute('scrollRowElement')), 0, inner.scrollTop, inner);
    ajaxSwingShiftHeader(ajaxSwingById(inner.getAttribute('scrollColumnElement')), inner.scrollLeft, 0, inner);
}

function ajaxSwingShiftHeader(header, dx, dy, inner) {
    if (!header)
        return;
    var right = Math.max(0, header.offsetWidth - dx - inner.clientWidth);
    var bottom = Math.max(0, header.offsetHeight - dy - inner.clientHeight);
    header.style.transform = 'translate(' + (-dx) + 'px,' + (-dy) + 'px)';
    header.style.clipPath = 'inset(' + dy + 'px ' + right + 'px ' + bottom + 'px ' + dx + 'px)';
}

/** A re-rendered scroll pane starts at 0,0: scroll it back to the position in its <id>Value. */
function ajaxSwingRestoreScrollPanes() {
    $('.scrollPane[id$="Inner"]').each(function () {
        if (this.ajaxSwingRestored)
            return;
        this.ajaxSwingRestored = true;
        var input = ajaxSwingById(this.id.slice(0, -5) + 'Value'), position = input ? input.value.split(',') : [];
        if (position.length === 2) {
            this.scrollLeft = +position[0];
            this.scrollTop = +position[1];
        }
    });
}

/* ---- buttons, text fields, radio buttons, combo boxes ---- */

function btnOnMouseDown(element, event) {
    if (event.which === 1)
        $(element).closest('.button').addClass('btn-pressed');
    return true;
}

function btnOnMouseUp(element) {
    $(element).closest('.button').removeClass('btn-pressed');
    return true;
}

function btnOnMouseOut(element) {
    return btnOnMouseUp(element);
}

/** Swaps the button image for the rollover image (attribute rolloverSrc) and back. */
function showRollover(element, on) {
    var image = element.nodeName === 'IMG' ? element : $(element).find('img')[0];
    if (!image)
        return;
    if (on) {
        image.ajaxSwingSrc = image.ajaxSwingSrc || image.src;
        image.src = element.getAttribute('rolloverSrc');
    } else if (image.ajaxSwingSrc) {
        image.src = image.ajaxSwingSrc;
    }
}

/** Takes a field's value as posted, dropping a typing post still waiting; true when it changed since it was last posted. */
function ajaxSwingMarkSent(element) {
    clearTimeout(element.ajaxSwingTimer);
    var changed = element.value !== element.ajaxSwingSent;
    element.ajaxSwingSent = element.value;
    return changed;
}

/** Posts text typed into a field once the user pauses, if it changed since it was last posted. */
function ajaxSwingTypingSubmit(element, submit) {
    clearTimeout(element.ajaxSwingTimer);
    element.ajaxSwingTimer = setTimeout(function () {
        if (ajaxSwingMarkSent(element))
            submit();
    }, 700);
}

/** Text field with listeners: typing posts its submitOnChange event; Enter clicks the default button. */
function inputFieldOnKeyDownHandler(element, event) {
    ajaxSwingFocusBackElement = element;
    if (element.ajaxSwingSent === undefined)
        element.ajaxSwingSent = element.value;
    if (event.keyCode === 13) {
        var changed = ajaxSwingMarkSent(element);
        if (!ajaxSwingClickDefaultButton(element) && changed)
            ajaxSwingRunAttribute(element, 'submitOnChange');
        return false;
    }
    if (element.getAttribute('submitOnChange'))
        ajaxSwingTypingSubmit(element, function () { ajaxSwingRunAttribute(element, 'submitOnChange'); });
    return true;
}

/** Text field (or editable combo) with action listeners: Enter posts /event/<name>/action. */
function inputFieldOnActionDown(element, event) {
    ajaxSwingFocusBackElement = element;
    if (event.keyCode !== 13)
        return true;
    ajaxSwingMarkSent(element);
    ajaxSwing.changes = true;
    doSubmit('/event/' + element.name + '/action');
    return false;
}

/** Text area: with dynamic events typing posts the given action once the user pauses. */
function textAreaOnKeyPressHandler(element, event, dynamicEvents, action) {
    ajaxSwingFocusBackElement = element;
    if (dynamicEvents && action) {
        if (element.ajaxSwingSent === undefined)
            element.ajaxSwingSent = element.value;
        ajaxSwingTypingSubmit(element, function () { doSubmit(action); });
    }
    return true;
}

/** A radio button outside any group (singleRadio) is unchecked by a second click. */
function readioButtonOnClick(id) {
    var radio = ajaxSwingById(id);
    if (radio && radio.getAttribute('singleRadio') === 'true') {
        if (radio.ajaxSwingWasChecked === undefined)
            radio.ajaxSwingWasChecked = radio.defaultChecked;
        if (radio.ajaxSwingWasChecked)
            radio.checked = false;
        radio.ajaxSwingWasChecked = radio.checked;
    }
    ajaxSwing.changes = true;
    return true;
}

/**
 * Item of a combo box pull-down: the text (editable) or index goes to the combo's input, whose
 * onchange posts. The input has the id <combo>Value.
 */
function setComboValue(comboId, value) {
    ajaxSwingCloseMenus(0);
    var input = ajaxSwingById(comboId + 'Value');
    if (input && input.value !== String(value)) {
        input.value = value;
        ajaxSwing.changes = true;
        $(input).trigger('change');
    }
    return false;
}

/* ---- menus and popups ---- */

/**
 * Shows a pull-down (div.wcPulldownMenu) at viewport coordinates, kept inside the window. While open
 * it stands at the end of the form, above the positioned windows that would cover it.
 */
function ajaxSwingShowMenu(menu, x, y, minWidth) {
    if (!menu.ajaxSwingHome) {
        menu.ajaxSwingHome = document.createComment('menu');
        menu.parentNode.insertBefore(menu.ajaxSwingHome, menu);
        (ajaxSwingForm() || document.body).appendChild(menu);
    }
    var $menu = $(menu).css({display: 'block', left: 0, top: 0, minWidth: minWidth || '',
        zIndex: 100000 + ajaxSwing.menus.length});
    x = ajaxSwingClamp(x, 0, ajaxSwingClientWidth() - $menu.outerWidth());
    y = ajaxSwingClamp(y, 0, ajaxSwingClientHeight() - $menu.outerHeight());
    $menu.css({left: x, top: y});
    ajaxSwing.menus.push(menu);
}

/** Closes the open menus from the given nesting level on. */
function ajaxSwingCloseMenus(level) {
    while (ajaxSwing.menus.length > level) {
        var menu = ajaxSwing.menus.pop(), home = menu.ajaxSwingHome;
        $(menu).css('display', 'none');
        menu.ajaxSwingHome = null;
        if (home && home.parentNode)
            home.parentNode.replaceChild(menu, home);
        else if (home)
            $(menu).remove();
    }
}

/** Menu bar button or combo box button: opens (or closes) the pull-down below it. */
function buttonClick(button, menuId) {
    var menu = ajaxSwingById(menuId), open = ajaxSwing.menus[0] === menu;
    ajaxSwingCloseMenus(0);
    if (!menu || open)
        return false;
    activeButton = button;
    var r = button.getBoundingClientRect();
    ajaxSwingShowMenu(menu, r.left, r.bottom, r.width);
    return false;
}

/** While a menu of the menu bar is open, moving to another button of the bar opens that one. */
function buttonMouseover(button, menuId) {
    if (ajaxSwing.menus.length && activeButton && activeButton !== button && activeButton.parentNode === button.parentNode)
        buttonClick(button, menuId);
}

/** Hover on a menu item: closes deeper submenus and opens the item's submenu, if it has one. */
function submenuMouseover(item, submenuId) {
    var menu = $(item).closest('.wcPulldownMenu')[0];
    ajaxSwingCloseMenus($.inArray(menu, ajaxSwing.menus) + 1);
    var submenu = ajaxSwingById(submenuId);
    if (submenu) {
        var r = item.getBoundingClientRect();
        ajaxSwingShowMenu(submenu, r.right - 2, r.top);
    }
    return false;
}

/** Click on a menu item posts its action; an item holding a submenu only opens it. */
function submenuMouseclick(item, action) {
    if ($(item).hasClass('submenuText'))
        return false;
    ajaxSwingCloseMenus(0);
    doSubmit(action);
    return false;
}

/** File opener item: the invisible file input over the label lights the label up. */
function submenuUploadMouseover(input) {
    submenuMouseover(input, null);
    $(input).closest('.menuFileOpener').find('.menuText').addClass('hover');
}

function submenuUploadMouseout(input) {
    $(input).closest('.menuFileOpener').find('.menuText').removeClass('hover');
}

/** Name of the component a popup was opened on: a form field's name, else the element id. */
function submenuGetEventSourceId(button) {
    return button ? (button.getAttribute('name') || button.id) : '';
}

/**
 * Opens the popup menu <popupId> at the mouse (or at event.savedX/savedY, page coordinates) for the
 * component element button; returns false to suppress the browser's own menu.
 */
function rightClick(button, popupId, event) {
    var menu = ajaxSwingById(popupId);
    ajaxSwingCloseMenus(0);
    if (!menu)
        return true;
    activeButton = button;
    var x = event.savedX !== undefined ? event.savedX - window.pageXOffset : event.clientX;
    var y = event.savedY !== undefined ? event.savedY - window.pageYOffset : event.clientY;
    ajaxSwingShowMenu(menu, x, y);
    if (event.preventDefault)
        event.preventDefault();
    if (event.stopPropagation)
        event.stopPropagation();
    return false;
}

/** Right click on a component whose mouse listeners handle it: /event/<name>/mousemenu/<x>_<y>. */
function submitMouseMenu(id, event) {
    var p = ajaxSwingPoint(ajaxSwingById(id) || event.currentTarget, event);
    if (event.stopPropagation)
        event.stopPropagation();
    doSubmit('/event/' + id + '/mousemenu/' + p.x + '_' + p.y);
    return false;
}

/** Click on a snapshot image: /event/<name>/mouseclick/<x>_<y>. */
function submitMouseClick(id, event) {
    var p = ajaxSwingPoint(event.target, event);
    return doSubmit('/event/' + id + '/mouseclick/' + p.x + '_' + p.y);
}

/* Menus of AWT menu bars: load<MenuBar>(), which the page runs once loaded, builds them with
   Menu/addMenuItem/writeMenus and the bar's links open them through showSubMenu -> showMenu. */
var ajaxSwingAwtMenus = [], ajaxSwingAwtMenuCount = 0;

function Menu(label) {
    this.label = label;
    this.items = [];
    this.id = 'ajaxSwingAwtMenu' + (ajaxSwingAwtMenuCount++);
    ajaxSwingAwtMenus.push(this);
}

/** Adds an item (label, JavaScript action, 'gray' when disabled) or a submenu (a Menu). */
Menu.prototype.addMenuItem = function (item, action, style) {
    this.items.push(item instanceof Menu ? {menu: item} : {label: item, action: action, gray: style === 'gray'});
};

/** Writes the menus made since the last call as hidden pull-downs. */
function writeMenus() {
    $.each(ajaxSwingAwtMenus, function (i, menu) {
        var div = $('<div class="wcPulldownMenu"></div>').attr('id', menu.id);
        $.each(menu.items, function (j, item) {
            if (item.menu) {
                $('<a href="#" class="submenuText"></a>').text(item.menu.label).appendTo(div)
                    .on('mouseover', function () { return submenuMouseover(this, item.menu.id); }).on('click', false);
            } else if (item.label === '-') {             // Menu.addSeparator()
                $('<div class="menuTextSep"></div>').appendTo(div);
            } else if (item.gray || !item.action) {
                $('<div class="menuTextGrayed"></div>').text(item.label).appendTo(div);
            } else {
                $('<a href="#" class="menuText"></a>').text(item.label).appendTo(div)
                    .on('mouseover', function () { return submenuMouseover(this, null); })
                    .on('click', function () {
                        ajaxSwingCloseMenus(0);
                        $.globalEval(item.action);
                        return false;
                    });
            }
        });
        div.appendTo(document.body);
    });
    ajaxSwingAwtMenus = [];
}

/** Opens an AWT menu below the link under the mouse, else at the given page position. */
function showMenu(menu, x, y) {
    ajaxSwingCloseMenus(0);
    var element = menu && ajaxSwingById(menu.id), target = window.event && window.event.target;
    if (!element)
        return;
    if (target && target.getBoundingClientRect) {
        var r = target.getBoundingClientRect();
        activeButton = target;
        ajaxSwingShowMenu(element, r.left, r.bottom);
    } else {
        ajaxSwingShowMenu(element, x - window.pageXOffset, y - window.pageYOffset);
    }
}

/* ---- tables and table based lists ---- */

function ajaxSwingTableOf(element) {
    return $(element).closest('[singleSelection]')[0];
}

function ajaxSwingRowIndex(row) {
    return parseInt(row.id.substring(row.id.lastIndexOf('_') + 1), 10);
}

/** The rows of the table (or list) wrapper: tr elements with ids <id>_<row>. */
function ajaxSwingRows(wrapper) {
    return $(wrapper).find('tr[id^="' + wrapper.id + '_"]');
}

/**
 * Writes the selection to <id>Value: the row for single selection, else the clicked (first) row
 * followed by the selected rows (-1 for none); <id>SelectionReset tells a plain click from ctrl/shift.
 */
function ajaxSwingWriteSelection(wrapper, first, reset) {
    var input = ajaxSwingById(wrapper.id + 'Value');
    if (!input)
        return;
    var rows = ajaxSwingRows(wrapper).filter('.tableSelRow').map(function () { return ajaxSwingRowIndex(this); }).get();
    if (wrapper.getAttribute('singleSelection') === 'true')
        input.value = rows.length ? rows[0] : -1;
    else
        input.value = (first !== null ? first : (rows.length ? rows[0] : -1)) + ',' + (rows.length ? rows.join(',') : '-1');
    var resetInput = ajaxSwingById(wrapper.id + 'SelectionReset');
    if (resetInput)
        resetInput.value = reset ? 'true' : 'false';
}

/**
 * Sets up a rendered table or table based list: column resizing, and for vertically paged tables
 * the mouse wheel turning to the previous or next page (first rows prevFirstRow, nextFirstRow).
 */
function tableInit(id, paged, scrollPaneId, prevFirstRow, nextFirstRow) {
    var wrapper = ajaxSwingById(id);
    if (!wrapper)
        return;
    if (wrapper.getAttribute('singleSelection') === 'false' && ajaxSwingById(id + 'Type'))
        ajaxSwingWriteSelection(wrapper, null, false);
    $(wrapper).find('.tableColumnResize').on('mousedown', ajaxSwingColumnResize);
    if (paged) {
        $(wrapper).on('wheel', function (e) {
            var firstRow = e.originalEvent.deltaY > 0 ? nextFirstRow : prevFirstRow;
            if (firstRow >= 0)
                tableSubmitPageClick('/tablePageClick/' + id + '/' + firstRow);
            return false;
        });
    }
}

/** Mouse down on a row: selects it (ctrl toggles, shift extends), keeps lastClickedRow/Column, posts with listeners. */
function tableClick(row, event) {
    var wrapper = ajaxSwingTableOf(row);
    if (!wrapper)
        return true;
    var index = ajaxSwingRowIndex(row), cell = $(event.target).closest('td')[0];
    wrapper.lastClickedRow = index;
    wrapper.lastClickedColumn = cell && cell.parentNode === row ? cell.cellIndex : -1;
    var single = wrapper.getAttribute('singleSelection') === 'true', rows = ajaxSwingRows(wrapper);
    var selected = $(row).hasClass('tableSelRow'), reset = false;
    if (event.which === 3 && selected)
        return true;
    if (single || event.which === 3 || !(event.ctrlKey || event.metaKey || event.shiftKey)) {
        if (selected && rows.filter('.tableSelRow').length === 1)
            return true;
        rows.removeClass('tableSelRow');
        $(row).addClass('tableSelRow');
        reset = true;
    } else if (event.shiftKey && wrapper.ajaxSwingAnchor !== undefined) {
        var low = Math.min(index, wrapper.ajaxSwingAnchor), high = Math.max(index, wrapper.ajaxSwingAnchor);
        rows.each(function () {
            var i = ajaxSwingRowIndex(this);
            $(this).toggleClass('tableSelRow', i >= low && i <= high);
        });
    } else {
        $(row).toggleClass('tableSelRow');
    }
    if (!event.shiftKey)
        wrapper.ajaxSwingAnchor = index;
    ajaxSwingWriteSelection(wrapper, index, reset);
    ajaxSwing.changes = true;
    if (wrapper.getAttribute('dynamicEventsEnabled') === 'true' && event.which !== 3) {
        if (/^(checkbox|radio)$/.test(event.target.type))       // posted once the box took the click
            $(event.target).one('click', function () { setTimeout(function () { doSubmit('/event/' + wrapper.id); }, 0); });
        else
            doSubmit('/event/' + wrapper.id);
    }
    return true;
}

/** Right click on a row with a popup menu: selects the row and opens the menu for the table. */
function tableRClick(row, popupId, event) {
    var wrapper = ajaxSwingTableOf(row);
    if (!wrapper)
        return true;
    if (!$(row).hasClass('tableSelRow')) {
        ajaxSwingRows(wrapper).removeClass('tableSelRow');
        $(row).addClass('tableSelRow');
        ajaxSwingWriteSelection(wrapper, ajaxSwingRowIndex(row), true);
    }
    ajaxSwing.changes = true;
    return rightClick(wrapper, popupId, event);
}

/** Right click handled by the table's mouse listeners: /event/<table>/mousemenu/c<col>_r<row>. */
function submitMouseMenuTableR(id, element, event, row) {
    var cell = $(event.target).closest('td')[0], p = ajaxSwingPoint(ajaxSwingById(id), event);
    if (row < 0) {
        var tr = $(event.target).closest('tr[id^="' + id + '_"]')[0];
        row = tr ? ajaxSwingRowIndex(tr) : -1;
    }
    if (event.stopPropagation)
        event.stopPropagation();
    doSubmit('/event/' + id + '/mousemenu/' + (cell ? 'c' + cell.cellIndex : p.x) + '_' + (row >= 0 ? 'r' + row : p.y));
    return false;
}

/** Click on the table outside its rows clears lastClickedRow/Column. */
function tableOuterClick(id, event) {
    var wrapper = ajaxSwingById(id);
    if (wrapper && !$(event.target).closest('tr[id^="' + id + '_"]').length)
        wrapper.lastClickedRow = wrapper.lastClickedColumn = -1;
    return true;
}

function tableSubmitPageClick(action) {
    return doSubmit(action);
}

/** Drags a column border of the header; the new width is posted as /event/<table>/resizeColumn/<col>_<width>. */
function ajaxSwingColumnResize(event) {
    var handle = this, wrapper = ajaxSwingTableOf(handle), index = +handle.getAttribute('columnIndex');
    var col = $(wrapper).find('col')[index], header = $(handle).closest('th')[0];
    if (!col || !header)
        return true;
    var start = header.offsetWidth, width = start;
    var min = +handle.getAttribute('minColWidth') || 5, max = +handle.getAttribute('maxColWidth') || 100000;
    ajaxSwingDrag(event, function (dx) {
        width = ajaxSwingClamp(start + dx, min, max);
        col.width = width;
    }, function () {
        if (width !== start)
            doSubmit('/event/' + wrapper.id + '/resizeColumn/' + index + '_' + width);
    });
    return false;
}

/* Row changes of a table based list (rows <list>_<i> of <list>Table): leading rows deleted by their
   index before the changes, then rows updated and added at their new index, then the rows numbered
   again once by listRowsChanged. */
function ajaxSwingListRows(listId) {
    return $(ajaxSwingById(listId + 'Table')).children('tbody').children('tr');
}

function listRowsChanged(listId) {
    ajaxSwingListRows(listId).each(function (i) {
        this.id = listId + '_' + i;
        $(this).toggleClass('row-odd', i % 2 === 0).toggleClass('row-even', i % 2 === 1);
    });
}

function listDeleteRow(listId, index) {
    ajaxSwingListRows(listId).filter('#' + listId + '_' + index).remove();
}

function listUpdateRow(listId, index, value) {
    ajaxSwingListRows(listId).eq(index).children('td').first().html(value);
}

function listAddRow(listId, index, value, rowStyle, cellStyle, contextMenu) {
    var rows = ajaxSwingListRows(listId);
    var row = $('<tr onMouseDown="return tableClick(this,event)"' + contextMenu + '><td' + cellStyle + '>' + value + '</td></tr>');
    if (rowStyle)
        row.attr('style', rowStyle);
    if (index < rows.length)
        rows.eq(index).before(row);
    else
        $(ajaxSwingById(listId + 'Table')).children('tbody').append(row);
}

/** Scrolls the list's scroll pane to its (last) selected row, else to its last row. */
function doTableAutoscroll(id) {
    var wrapper = ajaxSwingById(id), pane = $(wrapper).closest('.scrollPane')[0];
    if (!wrapper || !pane)
        return;
    var rows = ajaxSwingRows(wrapper), row = rows.filter('.tableSelRow').last()[0] || rows.last()[0];
    if (!row)
        return;
    var r = row.getBoundingClientRect(), p = pane.getBoundingClientRect();
    if (r.bottom > p.bottom)
        pane.scrollTop += r.bottom - p.bottom;
    else if (r.top < p.top)
        pane.scrollTop -= p.top - r.top;
}

/** Client side sorting of a table with th.sortable headers; the column and direction go to srtIdx_/srtCls_<t>_hidden. */
var fdTableSort = {
    init: function (tableId) {
        var table = ajaxSwingById(tableId), name = tableId.replace(/Table$/, '');
        if (!table)
            return;
        var headers = $(table).find('thead th');
        headers.filter('.sortable').each(function () {
            $(this).on('click', function () {
                var column = headers.index(this), reverse = $(this).hasClass('forwardSort');
                fdTableSort.sort(table, name, column, reverse);
            });
        });
        var onload = /sortable-onload-(\d+)(-reverse)?/.exec(table.className);
        if (onload)
            fdTableSort.sort(table, name, +onload[1] - 1, !!onload[2]);
    },
    sort: function (table, name, column, reverse) {
        var body = $(table).children('tbody').first(), rows = body.children('tr[id]').get();
        function key(row) {
            var text = $(row.cells[column]).text().trim(), number = parseFloat(text.replace(/,/g, ''));
            return isNaN(number) || !/^[-+]?[\d,.]+$/.test(text) ? text.toLowerCase() : number;
        }
        rows.sort(function (a, b) {
            var ka = key(a), kb = key(b), order = ka < kb ? -1 : (ka > kb ? 1 : 0);
            return reverse ? -order : order;
        });
        body.append(rows);
        $(table).find('thead th').removeClass('forwardSort reverseSort').eq(column).addClass(reverse ? 'reverseSort' : 'forwardSort');
        $(ajaxSwingById('srtIdx_' + name + '_hidden')).val(column);
        $(ajaxSwingById('srtCls_' + name + '_hidden')).val(reverse ? 'reverseSort' : 'forwardSort');
    }
};

/** Filter row for a table: a text box per column hides the rows not containing it; values go to flt<col>_<t>_hidden. */
function setFilterGrid(tableId, props) {
    var table = ajaxSwingById(tableId), name = tableId.replace(/Table$/, '');
    if (!table)
        return;
    var columns = $(table).find('thead th').length, row = $('<tr class="fltrow"></tr>');
    for (var c = 0; c < columns; c++) {
        var hidden = ajaxSwingById('flt' + c + '_' + name + '_hidden');
        $('<td><input type="text" class="text"></td>').appendTo(row).find('input').val(hidden ? hidden.value : '');
    }
    $(table).find('thead').append(row);
    function filter() {
        var values = row.find('input').map(function () { return this.value.toLowerCase(); }).get();
        $.each(values, function (c, value) { $(ajaxSwingById('flt' + c + '_' + name + '_hidden')).val(value); });
        $(table).children('tbody').children('tr[id]').each(function () {
            var cells = this.cells, show = true;
            $.each(values, function (c, value) {
                if (value && cells[c] && $(cells[c]).text().toLowerCase().indexOf(value) < 0)
                    show = false;
            });
            this.style.display = show ? '' : 'none';
        });
    }
    row.find('input').on('keyup change', filter);
    filter();
}

/* ---- in-place editors ---- */

/** Shows the editor (<name>editor) of an in-place edited cell in place of its renderer (<name>renderer). */
function enableCellEditor(name) {
    var renderer = ajaxSwingById(name + 'renderer'), editor = ajaxSwingById(name + 'editor');
    if (!editor)
        return;
    if (renderer)
        renderer.style.display = 'none';
    editor.style.display = '';
    ajaxSwing.cellEditor = ajaxSwing.busy ? name : null;   // the answer in flight re-renders the cell
    if (editor.getAttribute('dirtyInputId'))
        setDirty(editor.getAttribute('dirtyInputId'));
    ajaxSwing.changes = true;
    $(editor).find('input:not([type=hidden]),select,textarea').first().focus();
}

/** Marks a tree (its <tree>Dirty input) as edited on the client, so the server applies its rows. */
function setDirty(inputId) {
    var input = ajaxSwingById(inputId);
    if (input)
        input.value = '1';
    ajaxSwing.changes = true;
}

/* ---- trees ---- */

/** A tree folder node of the client model; the renderer builds the model in preorder. */
function Folder(expanded, bundle) {
    this.expanded = !!expanded;
    this.bundle = bundle;
    this.children = [];
}

Folder.prototype.add = function (node) {
    this.children.push(node);
};

/** A tree leaf node. */
function Item(bundle) {
    this.bundle = bundle;
}

/**
 * Client side of a rendered tree (rows <id>_N<i>, labels <id>_T<i>, check boxes <id>_S<i>, i the
 * preorder index). <id>Value carries the selected index followed by the expanded folders.
 */
function AjaxSwingTree(id, root, rootVisible, selectedId, dynamicEvents) {
    this.id = id;
    this.rootVisible = rootVisible;
    this.selected = selectedId;
    this.dynamicEvents = dynamicEvents;
    this.blockUI = false;
    this.nodes = [];
    this.index(root);
    ajaxSwingTrees[id] = this;
    var tree = this, input = ajaxSwingById(id + 'Value');
    if (input && $('[name^="' + id + '_S"]').length)          // a check box tree posts its state with every form
        input.AJS_onSubmit = function () { input.value = tree.value(); };
}

AjaxSwingTree.prototype.index = function (node) {
    node.index = this.nodes.length;
    this.nodes.push(node);
    for (var i = 0; node.children && i < node.children.length; i++)
        this.index(node.children[i]);
};

AjaxSwingTree.prototype.value = function () {
    var ids = [this.selected];
    $.each(this.nodes, function (i, node) {
        if (node.children && node.expanded)
            ids.push(node.index);
    });
    return ids.join(',');
};

AjaxSwingTree.prototype.writeValue = function () {
    var input = ajaxSwingById(this.id + 'Value');
    if (input)
        input.value = this.value();
    ajaxSwing.changes = true;
};

AjaxSwingTree.prototype.showChildren = function (folder, visible) {
    for (var i = 0; i < folder.children.length; i++) {
        var child = folder.children[i], row = ajaxSwingById(this.id + '_N' + child.index);
        if (row)
            row.style.display = visible ? '' : 'none';
        if (child.children)
            this.showChildren(child, visible && child.expanded);
    }
};

/** The plus/minus image for the other expansion state (plus.gif <-> minus.gif, also bottom/root variants). */
function ajaxSwingToggledImage(src, expanded) {
    return expanded ? src.replace(/plus(bottom)?\.gif/, 'minus$1.gif') : src.replace(/minus(bottom)?\.gif/, 'plus$1.gif');
}

/** Loads the other-state images of the trees' plus/minus images ahead of the first click. */
function expandImagesUrls() {
    var loaded = {};
    $('div[tree] img').each(function () {
        if (/(plus|minus)(bottom)?\.gif/.test(this.src)) {
            var src = ajaxSwingToggledImage(this.src, /plus(bottom)?\.gif/.test(this.src));
            if (!loaded[src])
                (new Image()).src = loaded[src] = src;
        }
    });
}

/** Click on a node label: selects it; a single-selection tree with listeners posts /event/<tree>/. */
function ClIt(treeId, index) {
    var tree = ajaxSwingTrees[treeId];
    if (!tree)
        return;
    var checkbox = document.getElementsByName(treeId + '_S' + index)[0];
    if (!checkbox)
        $(ajaxSwingById(treeId + '_T' + tree.selected)).removeClass('treeSel').addClass('treeReg');
    var selected = checkbox ? checkbox.checked : true;
    $(ajaxSwingById(treeId + '_T' + index)).toggleClass('treeSel', selected).toggleClass('treeReg', !selected);
    tree.selected = index;
    tree.writeValue();
    if (tree.dynamicEvents && !checkbox) {
        if (tree.blockUI)
            ajaxSwingBlockUI();
        doSubmit('/event/' + treeId + '/');
    }
}

/** Click on a folder's image (or double click on its label): expands or collapses it; a tree with listeners posts /event/<tree>/. */
function ClFl(treeId, index) {
    var tree = ajaxSwingTrees[treeId], folder = tree && tree.nodes[index];
    if (!folder || !folder.children)
        return;
    if (tree.dynamicEvents && ajaxSwing.busy) {          // the answer in flight (a double click's first click) re-renders the tree
        setTimeout(function () { ClFl(treeId, index); }, 100);
        return;
    }
    folder.expanded = !folder.expanded;
    tree.showChildren(folder, folder.expanded);
    var row = ajaxSwingById(treeId + '_N' + index);
    if (row) {
        var image = $(row).children('img').last()[0];
        if (image)
            image.src = ajaxSwingToggledImage(image.src, folder.expanded);
        $(row).find('.treeFolderState').each(function () {
            this.style.display = this.getAttribute('expand') === String(folder.expanded) ? '' : 'none';
        });
    }
    tree.writeValue();
    if (tree.dynamicEvents)
        doSubmit('/event/' + treeId + '/');
}

/** Right click on a node with a popup: the popup's action carries /event/<tree>/<node>/menu/... */
function RClIt(treeId, index, element, popupId, event) {
    event.ajaxSwingTreeNode = true;
    if (rightClick(element, popupId, event))
        return true;
    activeButton.context = {treeId: treeId, itemId: index};
    return false;
}

/** Right click on the tree outside a node: the popup's action names the selected node. */
function RClTree(treeId, element, popupId, event) {
    if (event.ajaxSwingTreeNode)
        return false;
    var tree = ajaxSwingTrees[treeId];
    return RClIt(treeId, tree ? tree.selected : 0, element, popupId, event);
}

/** Mouse click on a tree with listeners: /event/<tree>/mouseclick/<x>_r<node>. */
function treeMouseClick(element, event) {
    var row = $(event.target).closest('[id^="' + element.id + '_N"]')[0], p = ajaxSwingPoint(element, event);
    return doSubmit('/event/' + element.id + '/mouseclick/' + p.x + '_'
        + (row ? 'r' + row.id.substring(element.id.length + 2) : p.y));
}

/** Right click handled by the tree's mouse listeners: /event/<tree>/mousemenu/<x>_r<node>. */
function submitMouseMenuTable(treeId, event, node) {
    var p = ajaxSwingPoint(ajaxSwingById(treeId), event);
    if (event.stopPropagation)
        event.stopPropagation();
    doSubmit('/event/' + treeId + '/mousemenu/' + p.x + '_' + (node >= 0 ? 'r' + node : p.y));
    return false;
}

/* ---- sliders, scroll bars, accordions (jQuery UI) ---- */

/** Slider or scroll bar moved by the user: the value goes to <name>Value; with the submit attribute it is posted. */
function onSliderChange(event, ui) {
    if (!event.originalEvent)
        return;
    var name = this.id.replace(/-track$/, ''), input = ajaxSwingById(name + 'Value');
    if (input)
        input.value = ui.value;
    ajaxSwing.changes = true;
    if (this.hasAttribute('submit'))
        doSubmit('/event/' + name);
}

/** Accordion section opened: its index goes to <id>Value. */
function accordionOnChange(event, ui) {
    var input = ajaxSwingById(this.id + 'Value');
    if (input)
        input.value = ui.newHeader.attr('index') || '';
    ajaxSwing.changes = true;
}

/* The renderers use jQuery UI 1.5 options: slider startValue/axis, accordion autoheight/selectedClass/change. */
(function ($) {
    if (!$ || !$.fn.slider || !$.fn.accordion)
        return;
    var slider = $.fn.slider, accordion = $.fn.accordion;
    $.fn.slider = function (options) {
        if ($.isPlainObject(options) && ('startValue' in options || 'axis' in options))
            arguments[0] = $.extend({}, options, {value: options.startValue, orientation: options.axis});
        return slider.apply(this, arguments);
    };
    $.fn.accordion = function (options) {
        if ($.isPlainObject(options) && ('autoheight' in options || 'selectedClass' in options)) {
            var selectedClass = options.selectedClass, change = options.change;
            arguments[0] = $.extend({}, options, {
                heightStyle: options.autoheight ? 'auto' : 'content',
                create: function (event, ui) { ui.header.addClass(selectedClass); },
                activate: function (event, ui) {
                    ui.oldHeader.removeClass(selectedClass);
                    ui.newHeader.addClass(selectedClass);
                    if (change)
                        change.call(this, event, ui);
                }
            });
        }
        return accordion.apply(this, arguments);
    };
})(window.jQuery);

/* ---- tooltips ---- */

/** Shows the rendered tooltip element (div.tooltip) below the component. */
function onShowToolTip(componentId, tooltipId) {
    var component = ajaxSwingById(componentId), tooltip = ajaxSwingById(tooltipId);
    if (!component || !tooltip)
        return;
    var offset = $(component).offset();
    $(tooltip).css('display', 'block').offset({left: offset.left + 10, top: offset.top + component.offsetHeight + 2});
}

function onHideToolTip(tooltipId) {
    $(ajaxSwingById(tooltipId)).css('display', 'none');
}

/** Dynamic tooltip: after a short hover the server is told the mouse entered, and exited when it leaves. */
function onShowDynamicToolTip(componentId) {
    clearTimeout(ajaxSwing.tooltipTimer);
    ajaxSwing.tooltipTimer = setTimeout(function () {
        ajaxSwing.tooltipId = componentId;
        doSubmit('/mousemove/' + componentId + '/enter');
    }, 600);
}

function onHideDynamicToolTip() {
    clearTimeout(ajaxSwing.tooltipTimer);
    if (ajaxSwing.tooltipId) {
        doSubmit('/mousemove/' + ajaxSwing.tooltipId + '/exit');
        ajaxSwing.tooltipId = null;
    }
}

/* ---- validation (attributes written by AbstractHTMLComponentRenderer) ---- */

var JSVAL_RX_EMAIL = /^[\w.%+-]+@[\w-]+(\.[\w-]+)*\.[A-Za-z]{2,}$/;
var JSVAL_RX_TEL = /^\+?[\d\s().\/-]{3,}$/;
var JSVAL_RX_ZIP = /^\d{5}(-\d{4})?$/;
var JSVAL_RX_PC = /^[A-Za-z]\d[A-Za-z] ?\d[A-Za-z]\d$/;
var JSVAL_RX_POSTALZIP = /^(\d{5}(-\d{4})?|[A-Za-z]\d[A-Za-z] ?\d[A-Za-z]\d)$/;
var JSVAL_RX_MONEY = /^-?\$?(\d{1,3}(,\d{3})*|\d+)(\.\d{1,2})?$/;
var JSVAL_RX_CREDITCARD = /^(\d[ -]?){12,18}\d$/;
var JSVAL_RX_INT = /^[-+]?\d+$/;
var JSVAL_RX_FLOAT = /^[-+]?(\d+\.?\d*|\.\d+)([eE][-+]?\d+)?$/;
var JSVAL_RX_DATE = /^\d{1,2}\/\d{1,2}\/\d{4}$/;

/** The validation failure of a field as a message, or '' when the value is valid. */
function ajaxSwingValidate(element) {
    function attr(name) { return element.getAttribute(name); }
    function date(text) {
        var p = String(text).split('/');
        return +p[2] * 10000 + +p[0] * 100 + +p[1];
    }
    var value = element.value, name = attr('realname') || element.name, failed = attr('err') || (name + ' is not valid');
    if (!value)
        return attr('required') ? (attr('err') || name + ' is required') : '';
    if ((attr('minlength') && value.length < +attr('minlength')) || (attr('maxlength') && value.length > +attr('maxlength')))
        return failed;
    var rx = attr('regexp'), m = rx && /^\/(.*)\/$/.exec(rx);
    var pattern = m ? new RegExp(m[1]) : (rx ? window[rx] : null);
    if (pattern && !pattern.test(value))
        return failed;
    var min = attr('intminvalue') || attr('floatminvalue'), max = attr('intmaxvalue') || attr('floatmaxvalue');
    if ((min !== null && parseFloat(value) < parseFloat(min)) || (max !== null && parseFloat(value) > parseFloat(max)))
        return failed;
    if ((attr('dateminvalue') && date(value) < date(attr('dateminvalue')))
        || (attr('datemaxvalue') && date(value) > date(attr('datemaxvalue'))))
        return failed;
    return '';
}

/** onblur of a validated field: marks it with the failure class and its message; may keep the focus. */
function _validateElement(element, failedClass, retainFocus) {
    var message = ajaxSwingValidate(element);
    $(element).toggleClass(failedClass, !!message);
    if (element.ajaxSwingTitle === undefined)
        element.ajaxSwingTitle = element.title;
    element.title = message || element.ajaxSwingTitle;
    if (message && retainFocus)
        setTimeout(function () { element.focus(); }, 0);
    return !message;
}

/* ---- drag and drop, file upload, clipboard, print, positions ---- */

/**
 * Mouse down on a drag source: dropping on an element with dragTarget posts
 * /draganddrop/<source>/to/<target>, elsewhere /draganddrop/<source>/to/pos/<dx>_<dy>/<x>_<y>
 * (the move, then the press point in the source).
 */
function initDragSource(element, event) {
    var source = element.id ? element : $(element).closest('[id]')[0];
    if (!source || event.which !== 1)
        return true;
    var sourceId = submenuGetEventSourceId(source);
    source.ondragstart = function () { return false; };        // no browser drag of a selected text: it kept the mouse-up from the page
    var r = source.getBoundingClientRect(), start = ajaxSwingPoint(source, event), ghost = null;
    ajaxSwingDrag(event, function (dx, dy) {
        if (!ghost && Math.abs(dx) + Math.abs(dy) < 5)
            return;
        ghost = ghost || $('<div class="dragGhost"></div>').css({width: r.width, height: r.height}).appendTo(document.body);
        ghost.css({left: r.left + dx, top: r.top + dy});
    }, function (dx, dy, e) {
        if (!ghost)
            return;
        ghost.remove();
        var target = $(document.elementFromPoint(e.clientX, e.clientY)).closest('[dragTarget]')[0];
        doSubmit('/draganddrop/' + sourceId + '/to/' + (target && target.id && target !== source ? target.id
            : 'pos/' + dx + '_' + dy + '/' + start.x + '_' + start.y));
    });
    return true;
}

/** Open button of the file chooser: uploads the chosen file with the multipart form. */
function onUploadClicked() {
    var file = ajaxSwingById('upload.file');
    if (file && file.value)
        doNonAjaxSubmit('/upload/ok');
    return false;
}

function copyToClipboard(text) {
    function copyBySelection() {
        var area = $('<textarea style="position:fixed;left:-1000px;top:0"></textarea>').val(text).appendTo(document.body);
        area[0].select();
        document.execCommand('copy');
        area.remove();
    }
    if (navigator.clipboard && window.isSecureContext)
        navigator.clipboard.writeText(text).catch(copyBySelection);
    else
        copyBySelection();
}

/** Opens a PDF the application printed into the temp folder. */
function printPdf(fileName) {
    window.open(ajaxSwingDocsURL + '/temp/' + fileName, '_blank');
}

/** Page position of an element. */
function xPageX(element) {
    return element ? Math.round($(element).offset().left) : 0;
}

function xPageY(element) {
    return element ? Math.round($(element).offset().top) : 0;
}

/* ---- page start ---- */

/* AWT menu bars size their menus by Netscape's document.MenuStyle layer; showMenu places menus itself. */
if (!document.MenuStyle)
    document.MenuStyle = {clip: {height: 0}};

$(function () {
    if (!ajaxSwingForm())
        return;
    $(document).on('submit.ajaxswing', '#AjaxSwingForm', function () {
        doSubmit('update');
        return false;
    }).on('change.ajaxswing input.ajaxswing', '#AjaxSwingForm', function () {
        ajaxSwing.changes = true;
    }).on('change.ajaxswing', '[submitOnChange]', function () {
        if (ajaxSwingMarkSent(this))
            ajaxSwingRunAttribute(this, 'submitOnChange');
    }).on('keydown.ajaxswing', function (e) {
        if (e.keyCode === 27)
            ajaxSwingCloseMenus(0);
        else if (e.keyCode === 13 && $(e.target).closest('.inplace-editor-w2').length)
            return doSubmit('update');                          // Enter ends the cell edit
        else if (e.keyCode === 13 && !e.isDefaultPrevented() && e.target.nodeName === 'INPUT'
            && /^(text|password|checkbox|radio)$/.test(e.target.type) && ajaxSwingClickDefaultButton(e.target))
            return false;
        return true;
    }).on('mousedown.ajaxswing', 'div[dragSource=true]', function (e) {     // containers marked as drag sources
        return e.target === this || !$(e.target).closest('[onmousedown]', this).length ? initDragSource(this, e) : true;
    }).on('mousedown.ajaxswing', function (e) {
        if (ajaxSwing.menus.length && !$(e.target).closest('.wcPulldownMenu').length
            && !(activeButton && (activeButton === e.target || $.contains(activeButton, e.target))))
            ajaxSwingCloseMenus(0);
    });
    $(window).on('resize.ajaxswing', function () {
        clearTimeout(ajaxSwing.resizeTimer);
        ajaxSwing.resizeTimer = setTimeout(function () {
            doSubmit('resize:' + ajaxSwingClientWidth() + ',' + ajaxSwingClientHeight());
        }, 500);
    });
});
