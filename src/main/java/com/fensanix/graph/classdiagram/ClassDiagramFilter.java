/*
 * Lets callers keep (true) or drop (false) each class and method.
 */
package com.fensanix.graph.classdiagram;

import java.lang.reflect.Method;

public interface ClassDiagramFilter {

  public boolean filter(Class clazz);

  public boolean filter(Method method);

}
