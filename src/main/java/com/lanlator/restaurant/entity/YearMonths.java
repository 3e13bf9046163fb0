package com.lanlator.restaurant.entity;

import java.util.List;

/**
 * The years and months that have statistics, oldest first:
 * {"yearMonth":[{"year":"2024","months":["01","02"]}]}.
 */
public class YearMonths {
    private List<YearMonth> yearMonth;

    public List<YearMonth> getYearMonth() {
        return yearMonth;
    }

    /**
     * All years, in list order, for a single-choice dialog.
     */
    public String[] getYears() {
        String[] years = new String[yearMonth.size()];
        for (int i = 0; i < years.length; i++) {
            years[i] = yearMonth.get(i).year;
        }
        return years;
    }

    public String getYear(int index) {
        return yearMonth.get(index).year;
    }

    /**
     * The months ("01" to "12") of the year at index.
     */
    public String[] getMonths(int index) {
        return yearMonth.get(index).months.toArray(new String[0]);
    }

    public static class YearMonth {
        private String year;
        private List<String> months;
    }
}
