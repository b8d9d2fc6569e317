/*
 * Profiling calls whose bodies are all empty, so every call does nothing.
 */
package ru.telbemex.hunt;

public class Profiler {
    public Profiler(int CountOfParallelMethod) {
    }

    public final void startMethod(String Name, int idx) {
    }

    public final void stopMethod(int idx) {
    }

    public final void outLog() {
    }

}
