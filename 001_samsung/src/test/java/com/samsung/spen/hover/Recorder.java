/*
 * Replaces interfaces in the hover tests with dynamic proxies: as() wraps a type around this
 * handler, and every call goes through invoke, which logs it in calls, keeps its arguments in
 * lastArgs and returns a preset or default value. Tests fill answers before the code under test
 * runs, then read calls or last() afterwards.
 */
package com.samsung.spen.hover;

import android.view.InputDevice;
import android.view.MotionEvent;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for any interface (host, state provider, app listeners): records each call as its name
 * followed by its plain arguments (numbers, booleans, strings, nulls), keeps the last arguments per
 * name, and answers from {@link #answers} or with false, 0 or null.
 */
class Recorder implements InvocationHandler {
    final List<String> calls = new ArrayList<String>();
    final Map<String, Object> answers = new HashMap<String, Object>();
    private final Map<String, Object[]> lastArgs = new HashMap<String, Object[]>();

    <T> T as(Class<T> type) {
        // All proxies made from one Recorder share its calls, answers and lastArgs.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, this));
    }

    Object[] last(String name) {
        // Null when the method was never called, and also for a call without arguments, since the
        // proxy then passes null.
        return lastArgs.get(name);
    }

    @Override
    public Object invoke(Object proxy, Method m, Object[] args) {
        String name = m.getName();
        // equals, hashCode and toString are answered by identity and a fixed name and never
        // recorded, so collections holding a proxy leave calls untouched.
        if (m.getDeclaringClass() == Object.class) {
            return name.equals("equals") ? proxy == args[0] : name.equals("hashCode") ? System.identityHashCode(proxy) : "Recorder";
        }
        StringBuilder call = new StringBuilder(name);
        for (Object a : args == null ? new Object[0] : args) {
            // Other arguments, such as views, events or settings objects, are left out, so a call
            // with only such arguments is logged by its bare name.
            if (a == null || a instanceof Number || a instanceof Boolean || a instanceof String) {
                call.append(' ').append(a);
            }
        }
        calls.add(call.toString());
        lastArgs.put(name, args);
        // Answers are keyed by method name alone, so overloads share one answer.
        if (answers.containsKey(name)) {
            return answers.get(name);
        }
        Class<?> r = m.getReturnType();
        // A boolean return gets false and an int gets 0, since null cannot be unboxed to a
        // primitive; anything else gets null.
        return r == boolean.class ? (Object) false : r == int.class ? (Object) 0 : null;
    }

    /** A one-pointer event with the given tool type and button state, as a stylus digitiser reports it. */
    static MotionEvent event(int action, int toolType, int buttonState) {
        // Times are 0 and the single pointer sits at (10, 10) with pressure 1, so only the action,
        // tool type and button state differ between events.
        MotionEvent.PointerProperties p = new MotionEvent.PointerProperties();
        p.toolType = toolType;
        MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
        c.x = 10;
        c.y = 10;
        c.pressure = 1;
        return MotionEvent.obtain(0, 0, action, 1, new MotionEvent.PointerProperties[] { p },
                new MotionEvent.PointerCoords[] { c }, 0, buttonState, 1, 1, 0, 0, InputDevice.SOURCE_STYLUS, 0);
    }
}
