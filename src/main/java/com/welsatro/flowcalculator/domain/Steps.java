/*
 * Holds two integer lists, mm and inch, that Gson fills from the steps JSON resource.
 */
package com.welsatro.flowcalculator.domain;

import java.util.List;

public class Steps {
    private List<Integer> mm;
    private List<Integer> inch;

    public List<Integer> getmm() {
        return mm;
    }

    public List<Integer> getinch() {
        return inch;
    }
}
