/*
 * Serves as the invocation handler for dynamic proxies that stand in for the program's listener
 * interfaces, logging each call as its method name and first argument. Tests read the log by
 * method name through events, through sent, which unwraps the message of each SendMessageEvent,
 * and through await, which polls for events raised on other threads.
 */
package core;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import core.events.SendMessageEvent;

/**
 * Records the events handed to a GuiListener and NetworkListener, in order.
 */
public class Recorder implements InvocationHandler {

    /**
     * Synchronized because listener calls may come from the event-dispatch thread or from other
     * threads while a test reads the log.
     */
    public final List<Object[]> calls = Collections.synchronizedList(new ArrayList<Object[]>());

    public <T> T listener(Class<T> type) {
        // The proxy implements both listener interfaces whatever type is asked for; the cast only
        // checks the requested one.
        return type.cast(Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {GuiListener.class, NetworkListener.class}, this));
    }

    public Object invoke(Object proxy, Method method, Object[] args) {
        calls.add(new Object[] {method.getName(), args[0]});
        return null;
    }

    public List<EventObject> events(String method) {
        // Streaming a synchronized list is not locked by the list itself, so the lock is taken by
        // hand.
        synchronized (calls) {
            return calls.stream().filter(c -> c[0].equals(method)).map(c -> (EventObject) c[1])
                    .collect(Collectors.toList());
        }
    }

    public List<Message> sent(String method) {
        return events(method).stream().map(e -> ((SendMessageEvent) e).getMessage()).collect(Collectors.toList());
    }

    /**
     * Waits up to ten seconds for a number of events of one kind.
     */
    public List<EventObject> await(String method, int count) throws InterruptedException {
        // At most 100 waits of 100 ms, about ten seconds; whatever has arrived is returned even if
        // it is fewer than count.
        for (int i = 0; i < 100 && events(method).size() < count; i++) {
            Thread.sleep(100);
        }
        return events(method);
    }
}
