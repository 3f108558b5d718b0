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
