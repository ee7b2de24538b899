package com.gordonwong.materialsheetfab;

/**
 * b_2 requires its FAB to implement this. b_2.c() calls a() once the sheet has hidden, or at once
 * if the sheet is not shown.
 */
public interface a_2 {
    void a();
}
