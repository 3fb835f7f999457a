/*
 * Stand-in for the networkbench (Tingyun APM) marker annotation that the agent's build plugin puts
 * on classes it has instrumented. It carries no behaviour.
 */
package com.networkbench.agent.impl.instrumentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface NBSInstrumented {
}
