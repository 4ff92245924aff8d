// Stand-in for the host platform's HRExportPlugin: a plug-in of the HR export, seeing the queried data and the rows before they are written.
package kd.hr.expt.common.plugin;

public interface HRExportPlugin {

    default void afterQueryData(AfterQueryDataEventArgs args) {
    }

    default void beforeWriteData(BeforeWriteDataEventArgs args) {
    }
}
