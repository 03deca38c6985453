// Run by McBrowserWidgetContent through Browser.execute on a top-level page whose URL contains
// /BOE/OpenDocument/, unless the client setting DISABLE_BO_PERFORMANCE_FIX is missing or true.
// The Java side needs only a script that runs; this one changes nothing on the page.
(function() {
})();
