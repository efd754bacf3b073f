// Stand-in for the AChartEngine library: a chart's drawing settings and its per-series renderers,
// kept as given (nothing is drawn).
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Each setting is kept in a field that nothing reads; AChartEngine's DefaultRenderer has getters
 * for these and uses them when drawing.
 */
public class DefaultRenderer {
    private final List<SimpleSeriesRenderer> seriesRenderers = new ArrayList<>();
    private float chartTitleTextSize;
    private int labelsColor;
    private float labelsTextSize;
    private float legendTextSize;
    private boolean showLegend = true;
    private boolean panEnabled = true;

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        seriesRenderers.add(renderer);
    }

    public int getSeriesRendererCount() {
        return seriesRenderers.size();
    }

    public SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return seriesRenderers.get(index);
    }

    public void setChartTitleTextSize(float size) {
        chartTitleTextSize = size;
    }

    public void setLabelsColor(int color) {
        labelsColor = color;
    }

    public void setLabelsTextSize(float size) {
        labelsTextSize = size;
    }

    public void setLegendTextSize(float size) {
        legendTextSize = size;
    }

    public void setShowLegend(boolean showLegend) {
        this.showLegend = showLegend;
    }

    public void setPanEnabled(boolean enabled) {
        panEnabled = enabled;
    }
}
