// Stand-in for the host platform's CustomControl: a client-side custom control; the data pushed to it is kept as JSON.
package kd.bos.ext.form.control;

import com.alibaba.fastjson.JSON;

import kd.bos.form.control.Control;

public class CustomControl extends Control {

    /** Pushes data to the control on the client. */
    public void setData(Object data) {
        state().put("data", JSON.toJSON(data));
    }
}
