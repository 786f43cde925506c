// Stand-in for SuperSLiM's GridSLM: the grid section id and the row layout params the layout manager reads.
package com.tonicartos.superslim;

import android.view.ViewGroup;

public class GridSLM {

    public static final String ID = "grid";

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {

        /**
         * A header row takes the full width above its section.
         */
        public boolean isHeader;
        /**
         * Kept as set; this stand-in always shows headers inline.
         */
        public int headerDisplay;

        private String slm;
        private int firstPosition;
        private int numColumns = 1;

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        /**
         * Copies size and margins from any params, and the section fields from grid params.
         */
        public static LayoutParams from(ViewGroup.LayoutParams source) {
            if (source == null) {
                return new LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            if (!(source instanceof ViewGroup.MarginLayoutParams)) {
                return new LayoutParams(source);
            }
            LayoutParams lp = new LayoutParams((ViewGroup.MarginLayoutParams) source);
            if (source instanceof LayoutParams) {
                LayoutParams grid = (LayoutParams) source;
                lp.isHeader = grid.isHeader;
                lp.headerDisplay = grid.headerDisplay;
                lp.slm = grid.slm;
                lp.firstPosition = grid.firstPosition;
                lp.numColumns = grid.numColumns;
            }
            return lp;
        }

        public void setSlm(String slm) {
            this.slm = slm;
        }

        /**
         * Adapter position of the section's header; rows sharing it form one section.
         */
        public void setFirstPosition(int firstPosition) {
            this.firstPosition = firstPosition;
        }

        public int getFirstPosition() {
            return firstPosition;
        }

        public void setNumColumns(int numColumns) {
            this.numColumns = numColumns;
        }

        public int getNumColumns() {
            return numColumns;
        }
    }
}
