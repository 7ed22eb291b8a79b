// Stands in for the Snake library (package com.youngfeng.snake), which no Maven registry serves.
// Written for this app; it does not come from that library.
package com.youngfeng.snake.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an activity as closable (true) or not closable (false) by dragging it sideways.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EnableDragToClose {
    boolean value();
}
