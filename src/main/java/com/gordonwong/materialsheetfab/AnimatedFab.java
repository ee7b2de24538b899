package com.gordonwong.materialsheetfab;

/**
 * MaterialSheetFab requires its FAB to implement this. MaterialSheetFab.hideSheetThenFab() calls hide()
 * once the sheet has hidden, or at once if the sheet is not shown.
 */
public interface AnimatedFab {
    void hide();
}
