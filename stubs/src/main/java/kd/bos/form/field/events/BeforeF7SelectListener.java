// Stand-in for the host platform's BeforeF7SelectListener: hears a basedata field's lookup before it opens.
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {

    void beforeF7Select(BeforeF7SelectEvent evt);
}
