/*
 * Declares an empty subclass of the HR data edit plugin that inherits all behaviour.
 */
package kd.wtc.wtbs.formplugin.web;

import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public class TestSdkEdit extends HRDataBaseEdit {
}
