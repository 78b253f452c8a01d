// Start time (ms) of each word span w0, w1, ... in the prayer's audio is wordTimes[i].

// Text size: the app's 0-100 scale becomes 14-44 px.
function setFontsize(size) {
    var value = parseInt(size, 10);
    if (isNaN(value)) {
        value = 30;
    }
    value = Math.max(0, Math.min(100, value));
    var px = Math.round(14 + value * 0.3);
    document.body.style.fontSize = px + "px";
    return String(px);
}

function wordSpan(index) {
    return document.getElementById("w" + index);
}

function isVisible(span) {
    var rect = span.getBoundingClientRect();
    return rect.top >= 0 && rect.bottom <= window.innerHeight;
}

function scrollToSpan(span) {
    var rect = span.getBoundingClientRect();
    var top = rect.top + window.pageYOffset - window.innerHeight / 3;
    window.scrollTo(0, Math.max(0, top));
}

function removeClass(name) {
    var spans = document.querySelectorAll("span.w." + name);
    for (var i = 0; i < spans.length; i++) {
        spans[i].classList.remove(name);
    }
}

function clearWordHighlighting() {
    removeClass("hl");
}

// Highlights the index-th word. With scroll it is brought to the upper third of the screen;
// without, the page only moves when the word has left the screen (playback follows the text).
function selectWord(index, scroll) {
    clearWordHighlighting();
    var span = wordSpan(index);
    if (!span) {
        return -1;
    }
    span.classList.add("hl");
    if (scroll || !isVisible(span)) {
        scrollToSpan(span);
    }
    return index;
}

// The words joined by single spaces, and where each word starts in that text.
function pageText() {
    var spans = document.querySelectorAll("span.w");
    var text = "";
    var starts = [];
    for (var i = 0; i < spans.length; i++) {
        if (i > 0) {
            text += " ";
        }
        starts.push(text.length);
        text += spans[i].textContent;
    }
    return { text: text, starts: starts };
}

// Index of the word that holds the character at offset.
function wordAt(starts, offset) {
    var low = 0, high = starts.length - 1, found = 0;
    while (low <= high) {
        var middle = (low + high) >> 1;
        if (starts[middle] <= offset) {
            found = middle;
            low = middle + 1;
        } else {
            high = middle - 1;
        }
    }
    return found;
}

// Every case-insensitive occurrence of query: its start, end and word index.
function findMatches(query) {
    var page = pageText();
    var matches = [];
    var q = (query === null || query === undefined) ? "" : String(query).toLowerCase();
    if (q.length > 0) {
        var lower = page.text.toLowerCase();
        var from = 0;
        while (true) {
            var at = lower.indexOf(q, from);
            if (at < 0) {
                break;
            }
            matches.push({ start: at, end: at + q.length, index: wordAt(page.starts, at) });
            from = at + q.length;
        }
    }
    return { page: page, matches: matches };
}

// A snippet around one occurrence, on word boundaries. It never reaches back over the previous
// occurrence, so the first match of the query in the snippet is this one.
function contextOf(text, start, end, previousEnd) {
    var from = Math.max(previousEnd, start - 30);
    if (from > 0) {
        var space = text.indexOf(" ", from - 1);
        if (space >= 0 && space < start) {
            from = space + 1;
        } else if (text.charAt(from - 1) !== " ") {
            from = start;
        }
    }
    var to = Math.min(text.length, end + 40);
    if (to < text.length) {
        var lastSpace = text.lastIndexOf(" ", to);
        if (lastSpace >= end) {
            to = lastSpace;
        }
    }
    return (from > 0 ? "\u2026" : "") + text.substring(from, to) + (to < text.length ? "\u2026" : "");
}

// JSON list of the occurrences of query: [{"context": snippet, "index": word index, "direction": 0}].
function getContexts(query) {
    var found = findMatches(query);
    var results = [];
    var previousEnd = 0;
    for (var i = 0; i < found.matches.length; i++) {
        var match = found.matches[i];
        results.push({
            context: contextOf(found.page.text, match.start, match.end, previousEnd),
            index: match.index,
            direction: 0
        });
        previousEnd = match.end;
    }
    return JSON.stringify(results);
}

// Marks the words of the occurrence of query that starts in word index and scrolls to it.
function selectSearchString(query, index, direction) {
    removeClass("found");
    var found = findMatches(query);
    for (var i = 0; i < found.matches.length; i++) {
        var match = found.matches[i];
        if (match.index === index) {
            var starts = found.page.starts;
            for (var w = match.index; w < starts.length && starts[w] < match.end; w++) {
                wordSpan(w).classList.add("found");
            }
            scrollToSpan(wordSpan(match.index));
            return index;
        }
    }
    return -1;
}

// Index of the word span that holds the start of the user's selection, or -1.
function getWordIndexByUserSelection() {
    var selection = window.getSelection();
    if (!selection || selection.rangeCount === 0) {
        return -1;
    }
    var node = selection.getRangeAt(0).startContainer;
    while (node && node !== document.body) {
        if (node.nodeType === 1 && node.classList.contains("w") && /^w\d+$/.test(node.id)) {
            return parseInt(node.id.substring(1), 10);
        }
        node = node.parentNode;
    }
    return -1;
}
