// Stand-in for the host platform's HisPageEnum: which page of a history-model record a form is.
package kd.hr.hbp.common.constants.history;

public enum HisPageEnum {
    NOT_HIS_PAGE, NEW_VERSION_PAGE, REVISE_VERSION_PAGE, CHANGE_PAGE, VERSION_LIST_PAGE
}
