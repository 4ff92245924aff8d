/*
 * Runs ExportRunner over the "calreport" data for several bill entities and compares each written
 * row with the cell values the test expects. The export helper keeps only each cell's val, so
 * every test names the columns it asks for and lists the rows it expects.
 */
package kd.wtc.wtbs.formplugin.web.bill;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.hr.expt.ExportRunner;
import kd.wtc.wtbs.formplugin.TestData;

/** The export of transaction bills. */
class BillHRExportPluginTest {

    @BeforeEach
    void loadData() {
        TestData.load("calreport");
    }

    /** Each written row's values, in column order. */
    private static List<List<Object>> export(String entityId, String... columns) {
        // Cells are read in the row map's iteration order, and the expected lists rely on that
        // order matching the requested columns.
        return ExportRunner.export(entityId, List.of(columns)).stream()
            .map(row -> row.values().stream().map(cell -> cell.get("val")).collect(Collectors.toList()))
            .collect(Collectors.toList());
    }

    @Test
    void leaveBillsGetTheirEntryDatesAsTimestampsAndTheEmployeeNumbers() {
        // Entry dates are written as timestamps with a midnight time; VA-2 has no entry dates and
        // gets nulls, hence Arrays.asList, which, unlike List.of, accepts null.
        assertEquals(List.of(
            List.of("VA-1", "F1-2", "E-2001", "2026-12-02 00:00:00", "2026-12-03 00:00:00"),
            List.of("VA-1", "F1-2", "E-2001", "2026-12-08 00:00:00", "2026-12-08 00:00:00"),
            Arrays.asList("VA-2", "F2-1", "E-2004", null, null)),
            export("wtabm_vaapply", "billno", "attfilebasef7.number", "personnumber", "vaentrystartdate", "vaentryenddate"));
    }

    @Test
    void supplementarySignsKeepShortDatesAndSwitchShiftsKeepTheirDatesAndReadTheirFile() {
        // Sign dates and switch dates stay as short dates; the switch bill reads its file number
        // through attfile instead of attfilebasef7.
        assertEquals(List.of(List.of("F1-2", "E-2001", "2026-12-04")), export("wtpm_supsignpc", "attfilebasef7.number", "personnumber", "signdate"));
        assertEquals(List.of(List.of("F1", "E-2001", "2026-12-06")), export("wts_swshiftbill", "attfile.number", "personnumber", "swshiftdate"));
        // SW-1 has no employee number, so that cell is null.
        assertEquals(List.of(Arrays.asList("SW-1", null)), export("wts_swshiftbill", "billno", "personnumber"));
    }
}
