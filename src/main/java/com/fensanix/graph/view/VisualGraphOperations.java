package com.fensanix.graph.view;

import com.fensanix.composite.BaseCompositeContainer;
import com.fensanix.composite.util.CompositeHierarchy;
import com.fensanix.composite.util.CompositeHierarchyPath;
import com.fensanix.graph.model.Edge;
import com.fensanix.graph.model.GraphModelFactory;
import com.fensanix.graph.model.IllegalEdgeException;
import com.fensanix.graph.model.IllegalNodeException;
import com.fensanix.graph.rule.EdgeRule;
import com.fensanix.graph.rule.RuleRegistry;

public class VisualGraphOperations
{
    public final static VisualEdge createVisualEdge(VisualGraphView vgv, VisualNode fromNode, VisualPort fromPort, VisualNode toNode, VisualPort toPort)
    {
        // Builds the hierarchy from this view and delegates, so both overloads share one
        // path-resolution logic.
        CompositeHierarchy ch = vgv.getCompleteHierarchy(1);
        return createVisualEdge(ch, 
                                vgv,
                                fromNode, fromPort, 
                                toNode, toPort);
    }

    public final static VisualEdge createVisualEdge(CompositeHierarchy ch,
                                                    VisualGraphView vgv,
                                                    VisualNode fromNode, 
                                                    VisualPort fromPort, 
                                                    VisualNode toNode, 
                                                    VisualPort toPort)
    {
        // Both nodes must be found in the hierarchy; if either path is missing, no edge is created
        // and null is returned.
        CompositeHierarchyPath fromCHP = ch.findHierarchyPath(fromNode.getComposite());
	    CompositeHierarchyPath toCHP = ch.findHierarchyPath(toNode.getComposite());
	    
	    if (fromCHP == null)
            return null;
	    
	    if (toCHP == null)
            return null;
	    
        BaseCompositeContainer[] fromCHPPath = fromCHP.getBaseCompositeContainerArray();
        BaseCompositeContainer[] toCHPPath = toCHP.getBaseCompositeContainerArray();
        
        // Index 0 is skipped, so comparison starts at the second container of each path. The loop
        // leaves i at the number of shared containers: for from [R, A, B, C] and to [R, A, D],
        // index 1 matches (lca = A) and i ends at 2, the index of each end's ancestor directly
        // below the common container (B and D).
        int i=1;
        
        VisualSubgraph lca = null;
        while (i < fromCHPPath.length && i < toCHPPath.length)
        {
            if (fromCHPPath[i] != toCHPPath[i])
            	break;
            
            // Every path entry from index 1 on is cast to VisualSubgraphComposite, so the
            // hierarchy must contain only such containers below the root.
            lca = ((VisualSubgraphComposite) fromCHPPath[i]).getVisualSubgraph();
            ++i;
        }
 
        VisualPort f = fromPort;
        
        // Wraps f level by level, from the innermost container out to the one directly below the
        // common container; with the example above C's subgraph wraps first, then B's. If a level
        // has no wrapper, the method returns null.
        for (int j=fromCHPPath.length-1; j>=i; --j)
        {
        	f = VisualSubgraphOperations.getVisualPortWrapper(((VisualSubgraphComposite) fromCHPPath[j]).getVisualSubgraph(), f);
        	if (f == null)
                return null;
        }
        
        VisualPort t = toPort;
        for (int j=toCHPPath.length-1; j>=i; --j)
        {
        	t = VisualSubgraphOperations.getVisualPortWrapper(((VisualSubgraphComposite) toCHPPath[j]).getVisualSubgraph(), t);
        	if (t == null)
                return null;
        }

        Edge edge = null;
        VisualEdge vedge = null;
        GraphModelFactory gmf = GraphModelFactory.newInstance();
        GraphViewFactory gvf = GraphViewFactory.newInstance();

        // For nested endpoints the edge joins the subgraph nodes directly below the common
        // container (B and D in the example) instead of the original nodes.
        if (i < fromCHPPath.length)
            fromNode = ((VisualSubgraphComposite) fromCHPPath[i]).getVisualSubgraph();
        if (i < toCHPPath.length)
            toNode = ((VisualSubgraphComposite) toCHPPath[i]).getVisualSubgraph();
        edge = gmf.newEdge(fromNode.getNode(), toNode.getNode());
        vedge = gvf.newVisualEdge(edge, fromNode, toNode);

        // The model edge is added before the visual edge, and ports are then reassigned by the IDs
        // of the resolved (possibly wrapped) ports. A rejected edge or node yields null rather
        // than an exception.
        // Without a common subgraph the deepest common container is the view itself.
        VisualGraphObjectContainer container = lca != null ? lca : vgv;
        try
        {
        	container.getGraphObjectContainer().addEdge(edge);
            container.addVisualEdge(vedge);
            container.specificPortReassignmentVisualEdge(vedge, new VisualPortAssignmentPredicate.IdPredicate(f.getID()), new VisualPortAssignmentPredicate.IdPredicate(t.getID()));
            return vedge;
        }
        catch (IllegalEdgeException iee)
        {
        	return null;
        }
        catch (IllegalNodeException ine)
        {
        	return null;
        }
    }
    
    public static int findSnapToPortDistance(VisualEdge ve, VisualGraphView vgv)
    {
    	// Returns -1 when no rule registry or no rule name can be found.
    	int dist = -1;
    	RuleRegistry rr = null;
    	// Looks for a registry on the edge first, then on the view. vgv must therefore be non-null
    	// when ve is null or has no registry.
    	if (ve != null)
    		rr = ve.getRuleRegistry();
    	if (rr == null)
    		rr = vgv.getRuleRegistry();

    	if (rr != null)
        {
	    	String ruleName = null;
	    	if (ve != null)
	    		ruleName = ve.getRule();
	    	
	    	// An edge rule name that is not registered falls back to the registry's default edge
	    	// rule.
	    	if (ruleName == null || rr.get(ruleName) == null)
	    		ruleName = rr.getDefaultEdgeRule();
	    	
	    	if (ruleName != null)
	        {
	    		EdgeRule edgeRule = (EdgeRule) rr.get(ruleName);
	    		dist = edgeRule.getSnapToPortDistance();
        	}
        }
    	
    	return dist;
    }
}
