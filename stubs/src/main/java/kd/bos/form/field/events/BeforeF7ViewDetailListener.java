// Stand-in for the host platform's BeforeF7ViewDetailListener: hears a basedata field's detail before it opens.
package kd.bos.form.field.events;

public interface BeforeF7ViewDetailListener {

    void beforeF7ViewDetail(BeforeF7ViewDetailEvent evt);
}
