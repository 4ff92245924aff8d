// Stand-in for the host platform's ShowType: how a shown form opens.
package kd.bos.form;

public enum ShowType {
    MainNewTabPage, Floating, Modal, NonModal, InContainer, InCurrentForm, NewWindow, NewTabPage
}
