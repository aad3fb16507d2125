/*
 * Holds the settings that ClassDiagramGenerator reads while it builds a diagram: a name, the
 * classes to start from, flags for following superclasses and interfaces and for listing methods,
 * and an optional filter. The class set is copied once, at construction, into a read-only
 * collection. The flags and the filter can still be changed before the configuration is passed to
 * makeClassTree.
 */
package com.fensanix.graph.classdiagram;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class ClassDiagramConfiguration {

  private final String name;

  private boolean doClasses;

  private boolean doInterfaces;
  
  private boolean doMethods;

  // may be null
  private ClassDiagramFilter visualCorrectnessRuleFilter;

  /**
   * The generator casts each element to Class, so every entry must be a Class object.
   */
  private final Collection classes;

  public ClassDiagramConfiguration(final String name,
      final Collection classes) {
    this.name = name;
    // By default superclass chains are followed, while interfaces and method lists are left out.
    doClasses = true;
    doInterfaces = false;
    doMethods = false;
    // Copying first means later changes to the caller's collection don't reach the diagram, and
    // the unmodifiable wrapper stops callers changing it through getClasses.
    this.classes = Collections.unmodifiableCollection(new ArrayList(classes));
  }

  public final String getName() {
    return name;
  }

  public final Collection getClasses() {
    return classes;
  }

  public final boolean isDoClasses() {
    return doClasses;
  }

  public final void setDoClasses(final boolean doClasses) {
    this.doClasses = doClasses;
  }

  public final boolean isDoInterfaces() {
    return doInterfaces;
  }

  public final void setDoInterfaces(final boolean doInterfaces) {
    this.doInterfaces = doInterfaces;
  }

  /**
   * @return Returns the doMethods.
   */
  public final boolean isDoMethods() {
    return doMethods;
  }

  /**
   * @param doMethods The doMethods to set.
   */
  public final void setDoMethods(final boolean doMethods) {
    this.doMethods = doMethods;
  }

  public final ClassDiagramFilter getClassDiagramFilter() {
    return visualCorrectnessRuleFilter;
  }

  public final void setClassDiagramFilter(
      final ClassDiagramFilter visualCorrectnessRuleFilter) {
    this.visualCorrectnessRuleFilter = visualCorrectnessRuleFilter;
  }

}
