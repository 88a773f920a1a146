/*
 * Stand-in for the wyzz WYSIWYG editor script, which no package registry serves: make_wyzz turns a
 * text area into an HTML editing box (a contenteditable div with bold, italic, underline and list
 * buttons, over the browser's editing commands); updateTextAreaOnSubmit copies the edited HTML back
 * into the text area before the form is posted. The build copies it to web/WYSIWYG_Editor/scripts.
 */

/** Hides the text area textareaId and shows its HTML in an editing box of the same size. */
function make_wyzz(textareaId, editable) {
    var area = document.getElementById(textareaId);
    if (!area)
        return;
    var old = document.getElementById(textareaId + 'Wyzz');
    if (old)
        old.parentNode.parentNode.removeChild(old.parentNode);
    var box = document.createElement('div'), bar = document.createElement('div'), edit = document.createElement('div');
    box.className = 'wyzz';
    box.style.cssText = area.style.cssText + ';display:flex;flex-direction:column;border:1px solid #7f9db9;background:#fff';
    bar.className = 'wyzzToolbar';
    edit.className = 'wyzzEditor';
    edit.id = textareaId + 'Wyzz';
    edit.style.cssText = 'flex:1;overflow:auto;padding:2px;outline:none';
    edit.innerHTML = area.value;
    edit.contentEditable = editable ? 'true' : 'false';
    [['bold', 'B'], ['italic', 'I'], ['underline', 'U'], ['insertUnorderedList', '\u2022']].forEach(function (command) {
        var button = document.createElement('button');
        button.type = 'button';
        button.textContent = command[1];
        button.disabled = !editable;
        button.onmousedown = function () {
            document.execCommand(command[0], false, null);
            return false;
        };
        bar.appendChild(button);
    });
    box.appendChild(bar);
    box.appendChild(edit);
    area.style.display = 'none';
    area.parentNode.insertBefore(box, area.nextSibling);
    edit.oninput = function () {
        if (window.ajaxSwing)
            ajaxSwing.changes = true;
    };
}

/** AJS_onSubmit hook of an editable text area: its value becomes the edited HTML. */
function updateTextAreaOnSubmit() {
    var edit = document.getElementById(this.id + 'Wyzz');
    if (edit)
        this.value = edit.innerHTML;
}
