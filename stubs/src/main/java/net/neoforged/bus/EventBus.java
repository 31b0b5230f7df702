// Stand-in for NeoForge 21.1 (bus): the event bus behind IEventBus.
package net.neoforged.bus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.event.IModBusEvent;

public class EventBus implements IEventBus {
    private record Listener(Class<?> type, Consumer<Event> handler) {
    }

    private final String name;
    private final boolean modBus;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    // A mod bus takes only IModBusEvents; the game bus refuses them (as NeoForge's buses do).
    public EventBus(String name, boolean modBus) {
        this.name = name;
        this.modBus = modBus;
    }

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> type = isClass ? (Class<?>) target : target.getClass();
        int found = 0;
        for (Method method : type.getMethods()) {
            if (!method.isAnnotationPresent(SubscribeEvent.class)) {
                continue;
            }
            if (Modifier.isStatic(method.getModifiers()) != isClass) {
                continue;
            }
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                throw new IllegalArgumentException("Method " + method + " has @SubscribeEvent but does not take one Event");
            }
            Object instance = isClass ? null : target;
            addListener0(params[0], event -> invoke(method, instance, event));
            found++;
        }
        if (found == 0) {
            throw new IllegalArgumentException(type + " has no @SubscribeEvent methods, but register was called anyway");
        }
    }

    // Host-only: calls a listener method, passing its exceptions on unwrapped.
    public static void invoke(Method method, Object instance, Event event) {
        try {
            method.invoke(instance, event);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException re) {
                throw re;
            }
            if (cause instanceof Error err) {
                throw err;
            }
            throw new RuntimeException(cause);
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, consumer.getClass());
        if (type == TypeResolver.Unknown.class) {
            throw new IllegalStateException("Failed to resolve the event type of listener " + consumer);
        }
        addListener0(type, cast(consumer));
    }

    @Override
    public <T extends Event> void addListener(Class<T> eventType, Consumer<T> consumer) {
        addListener0(eventType, cast(consumer));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Event> Consumer<Event> cast(Consumer<T> consumer) {
        return event -> consumer.accept((T) event);
    }

    private void addListener0(Class<?> type, Consumer<Event> handler) {
        checkType(type);
        listeners.add(new Listener(type, handler));
    }

    private void checkType(Class<?> type) {
        boolean isModEvent = IModBusEvent.class.isAssignableFrom(type);
        if (modBus && !isModEvent) {
            throw new IllegalArgumentException("The mod bus takes only IModBusEvents, not " + type.getName());
        }
        if (!modBus && isModEvent) {
            throw new IllegalArgumentException("IModBusEvent events are not allowed on " + name + ": " + type.getName());
        }
    }

    @Override
    public <T extends Event> T post(T event) {
        checkType(event.getClass());
        // Listeners run in the order they were added, with no priorities, whereas NeoForge orders
        // them by EventPriority before calling them.
        for (Listener listener : listeners) {
            if (!listener.type().isInstance(event)) {
                continue;
            }
            // Once an event is canceled, no later listener gets it here, while NeoForge still
            // passes it to listeners subscribed with receiveCanceled.
            if (event instanceof ICancellableEvent cancellable && cancellable.isCanceled()) {
                continue;
            }
            listener.handler().accept(event);
        }
        return event;
    }

    @Override
    public String toString() {
        return "EventBus[" + name + "]";
    }
}
