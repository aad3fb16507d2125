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
        boolean ok = false;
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
        
        // Index 0 is skipped, so comparison starts at the second container of each path. For from
        // [R, A, B, C] and to [R, A, D], index 1 matches (lca = A), index 2 differs and i steps
        // back to 1. If the loop instead runs off the end of the shorter path, i is left one past
        // the last shared index.
        int i=1;
        
        VisualSubgraph lca = null;
        while (i < fromCHPPath.length && i < toCHPPath.length)
        {
            if (fromCHPPath[i] != toCHPPath[i])
            {
            	--i;
            	break;
            }
            
            // Every path entry from index 1 on is cast to VisualSubgraphComposite, so the
            // hierarchy must contain only such containers below the root.
            lca = ((VisualSubgraphComposite) fromCHPPath[i]).getVisualSubgraph();
            ++i;
        }
 
        VisualPort f = fromPort;
        
        // Walks from the innermost container outward and stops at the first subgraph that has a
        // wrapper port for f. If none of them has one, the method returns null. With the example
        // above, C's subgraph is tried first, then B's.
        if (i < fromCHPPath.length-1)
        {
            for (int j=fromCHPPath.length-1; j>i; --j)
            {
            	VisualPort vp = VisualSubgraphOperations.getVisualPortWrapper(((VisualSubgraphComposite) fromCHPPath[j]).getVisualSubgraph(), f);
            	if (vp == null)
                    continue;
            	
            	f = vp;
            	ok = true;
            	break;
            }
        }
        else
            ok = true;
        
        if (!ok)
            return null;
        
        VisualPort t = toPort;
        if (i < fromCHPPath.length-1)
        {
            for (int j=toCHPPath.length-1; j>i; --j)
            {
            	VisualPort vp = VisualSubgraphOperations.getVisualPortWrapper(((VisualSubgraphComposite) toCHPPath[j]).getVisualSubgraph(), t);
            	if (vp == null)
                    continue;
            	
            	t = vp;
            	ok = true;
            	break;
            }
        }
        else
            ok = true;

        if (!ok)
            return null;

        Edge edge = null;
        VisualEdge vedge = null;
        GraphModelFactory gmf = GraphModelFactory.newInstance();
        GraphViewFactory gvf = GraphViewFactory.newInstance();

        // For nested endpoints the edge joins the subgraph nodes directly below the common
        // container (B and D in the example) instead of the original nodes.
        if (i < fromCHPPath.length-1)
        {
        	edge = gmf.newEdge(((VisualSubgraphComposite) fromCHPPath[i+1]).getVisualSubgraph().getNode(), ((VisualSubgraphComposite) toCHPPath[i+1]).getVisualSubgraph().getNode());
        	vedge = gvf.newVisualEdge(edge, ((VisualSubgraphComposite) fromCHPPath[i+1]).getVisualSubgraph(), ((VisualSubgraphComposite) toCHPPath[i+1]).getVisualSubgraph());
        }
        else
        {
            edge = gmf.newEdge(fromNode.getNode(), toNode.getNode());
            vedge = gvf.newVisualEdge(edge, fromNode, toNode);
        }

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
