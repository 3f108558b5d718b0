/* Confirmations the console's buttons ask for. */

/* True when a row selection box of the button's form is checked. */
function anyRowSelected() {
    var boxes = document.querySelectorAll("input.rowSelect");
    for (var i = 0; i < boxes.length; i++) {
        if (boxes[i].checked) {
            return true;
        }
    }
    return false;
}

function confirmSelectedRows(message) {
    if (!anyRowSelected()) {
        alert("Select at least one row first.");
        return false;
    }
    return confirm(message);
}

function confirmSelectedRowsForWarmRestart(message) {
    return confirmSelectedRows(message);
}

function confirmSelectedRowsForColdRestart(message) {
    return confirmSelectedRows(message);
}

function confirmSelectedRowsForTermination(message) {
    return confirmSelectedRows(message);
}

function confirmWarmRestart(message) {
    return confirm(message);
}

function confirmColdRestart(message) {
    return confirm(message);
}

/* Submits the form with the given parameters (pairs of name and value) added as hidden fields. */
function hyperlink_submit(link, formId, params) {
    var form = document.getElementById(formId);
    for (var i = 0; i + 1 < params.length; i += 2) {
        var field = document.createElement("input");
        field.type = "hidden";
        field.name = params[i];
        field.value = params[i + 1];
        form.appendChild(field);
    }
    form.submit();
    return false;
}

/* Puts the path into the custom path field of the application form and marks it custom. */
function setCustomPath(path) {
    var page = (window.opener && !window.opener.closed) ? window.opener.document : document;
    var field = page.getElementById("appForm:path");
    var custom = page.getElementById("appForm:custom");
    if (field) {
        field.value = path;
    }
    if (custom) {
        custom.checked = true;
    }
}

/* Moves the selected options of a list up (-1) or down (+1), keeping them selected. */
function moveOptions(listId, direction) {
    var list = document.getElementById(listId);
    var options = Array.prototype.slice.call(list.options);
    if (direction > 0) {
        options.reverse();
    }
    for (var i = 0; i < options.length; i++) {
        var option = options[i];
        var neighbour = direction < 0 ? option.previousElementSibling : option.nextElementSibling;
        if (option.selected && neighbour && !neighbour.selected) {
            list.insertBefore(option, direction < 0 ? neighbour : neighbour.nextElementSibling);
        }
    }
    return false;
}
