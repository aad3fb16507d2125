package com.fensanix.graph.persistence;

import com.fensanix.generic.attribute.AttributeList;
import com.fensanix.generic.util.VersionNumber;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualSubgraph;

/**
 * interface to allow inspection or special handling of graph-components
 * during build (is invoked before and after a component is build).
 * The components passed to implementations may be incomplete or
 * inconsistent (e.g. nodes contained by subgraph built after
 * subgraph-build filter method invocation). Implementors of this
 * interface should not inspect components in a more than pure
 * read-only manner.
 */
public interface ViewBuilderFilter {
    /**
     * provides implementation with file-version used for encoding
     * of source information to be built.
     * @param versionNumber the number of the parsed file.
     */
    public void setFileVersion(VersionNumber versionNumber);

    /**
     * Each build step is bracketed by a pair of calls. The before call sees only the parsed
     * attributes, and the after call also gets the component built from them. That component may
     * still lack children built later.
     */
    void beforeVisualEdgeBuild(final AttributeList additionalAttributes);
    void afterVisualEdgeBuild(final AttributeList additionalAttributes, final VisualEdge edge);

    /**
     * Isolated edges have their own pair, apart from the ordinary edge calls above.
     */
    void beforeIsolatedVisualEdgeBuild(final AttributeList additionalAttributes);
    void afterIsolatedVisualEdgeBuild(final AttributeList additionalAttributes, final VisualEdge edge);

    void beforeVisualNodeBuild(final AttributeList additionalAttributes);
    void afterVisualNodeBuild(final AttributeList additionalAttributes, final VisualNode node);

    void beforeVisualSubgraphBuild(final AttributeList additionalAttributes);
    void afterVisualSubgraphBuild(final AttributeList additionalAttributes, final VisualSubgraph subgraph);

    /**
     * The graph view pair wraps the whole view. Its after call receives the finished view object.
     */
    void beforeVisualGraphViewBuild(final AttributeList additionalAttributes);
    void afterVisualGraphViewBuild(final AttributeList additionalAttributes, final VisualGraphView graphView);
}
