// Stand-in for the AChartEngine library: how one series (one pie slice) is drawn; only its colour here.
package org.achartengine.renderer;

public class SimpleSeriesRenderer {
    private int color;

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
