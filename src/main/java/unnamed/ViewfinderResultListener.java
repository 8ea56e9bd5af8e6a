/*
 * Point callback that passes every point the scanner reports on to a viewfinder view.
 */
package unnamed;

import com.alnolix.generica.ui.barcode.ViewfinderView;

public final class ViewfinderResultListener implements PointCallback {
    public final ViewfinderView viewfinder;

    public ViewfinderResultListener(ViewfinderView viewfinder) {
        this.viewfinder = viewfinder;
    }

    @Override
    public void foundPoint(ScanPoint point) {
        viewfinder.addPoint(point);
    }
}
