package com.cyratra.android.integration_verifier.testing.results;

import java.util.ArrayList;

/**
 * Defines a set of single result entries.
 */
public class TestReport {

    private ArrayList<ReportEntry> entries;

    /**
     * With no arguments the report starts empty, which the checks rely on before adding entries.
     */
    public TestReport(ReportEntry... entries) {
        this.entries = new ArrayList<>();

        for (int i = 0; i < entries.length; i++) {
            this.entries.add(entries[i]);
        }
    }

    /** Adds a new entry to the entries collection. */
    public void addEntry(ReportEntry newEntry) {
        entries.add(newEntry);
    }

    /** Returns a single entry based on its position in the collection. */
    public ReportEntry getEntry(int index) {
        // Throws for an index outside 0 to getSize() - 1.
        return entries.get(index);
    }

    /** Returns whether the collection is empty or not. */
    public boolean isEmpty() {
        return entries.isEmpty();
    }

    /** Returns the number of elements in the collection. */
    public int getSize() {
        return entries.size();
    }
}
