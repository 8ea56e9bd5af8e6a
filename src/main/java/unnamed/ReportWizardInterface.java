package unnamed;

/**
 * The host of the report pages.
 */
public interface ReportWizardInterface {
    /**
     * Opens the detail page for item, with result as its outcome text.
     */
    void showReportDetail(ReportItem item, String result);
}
