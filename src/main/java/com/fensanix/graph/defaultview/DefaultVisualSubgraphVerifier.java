package com.fensanix.graph.defaultview;

import com.fensanix.generic.util.Assert;
import com.fensanix.generic.util.AssertException;
import com.fensanix.generic.util.Debug;
import com.fensanix.graph.defaultmodel.DefaultSubgraphVerifier;
import com.fensanix.graph.model.Port;
import com.fensanix.graph.model.Subgraph;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualPort;
import com.fensanix.graph.view.VisualSubgraph;

import java.util.Iterator;
import java.util.List;

/**
 * The VisualSubgraphVerifier is reponsible for checking the
 * consitency of a VisualSubgraph object.
 */
public class DefaultVisualSubgraphVerifier 
{
	// ************************************************** //
	// ************************************************** //
	// ************************************************** //
	/*
	 * Private Constructor to prevent instantiation of this class
	 */
	private DefaultVisualSubgraphVerifier()
	{
		// to prevent instantiation
	}
	
	// ************************************************** //
	// ************************************************** //
	// ************************************************** //
	/*
	 * public methods
	 */
	
	
	/**
	 * Main method for check the consistency of a new VisualSubgraph object
	 * @param vsubgraph The VisualSubgraph to test.
	 */
	public final static void verify(
		VisualSubgraph vsubgraph)
	{
		// check the ports
		verifyPortsOf(vsubgraph);
		
		// check the subgraph 
		verifySubgraphModelOf(vsubgraph);
		
		// check the internal visualgraph
		if(vsubgraph instanceof DefaultVisualSubgraph)
		{
			// Only DefaultVisualSubgraph exposes the inner visual graph, so only that type can be
			// fully verified.
			DefaultVisualSubgraph vsubgraph_d = (DefaultVisualSubgraph)vsubgraph;
			DefaultVisualGraphVerifier.verify(vsubgraph_d.visualgraph);
		}
		// type doesn't fit
		else
		{
			// Any other VisualSubgraph implementation fails verification.
			Assert.fail("Cannot verify internal VisualGraph representation, " +
				"because VisualSubgraph is not of type DefaultVisualSubgraph");
		}		
	}
	
	
	
	// ************************************************** //
	// ************************************************** //
	// ************************************************** //
	/*
	 * single verification steps 
	 */

	/**
	 * Verifies the VisualSubgraph Port data
	 * @param vsubgraph The VisualSubgraph to test.
	 */
	public final static void verifyPortsOf(VisualSubgraph vsubgraph)
	{
		// verify the number of ports of vsubgraph
		verifyPortCount(vsubgraph);
	
		// get the list of ports
		List visualports = vsubgraph.getVisualPorts();
		// Each visual port is checked against the subgraph, its model, its owner and its ID.
		Iterator it = visualports.iterator();
		
		// iterate each vport
		while(it.hasNext())
		{
			// get the next vport
			VisualPort visualport = (VisualPort)it.next();
			
			// check if vport is known to vsubgraph
			verifyPortIsKnownTo(vsubgraph,visualport);
			
			// check if the corresponding port is known to the vsubgraph
			verifyPortIsKnownTo(vsubgraph.getSubgraph(),visualport);
			
			// check if vport's vnode is the vsubgraph
			verifyPortNode(visualport,vsubgraph);
			
			// check the vid and port
			verifyPortID(visualport);
			
			// Every port of a visual subgraph must be a DefaultVisualPortWrapper.
			if(visualport instanceof DefaultVisualPortWrapper)
			{
				DefaultVisualPortWrapper visualport_d = (DefaultVisualPortWrapper)visualport;
				
				try
				{
					// A wrapper failure is reported again with the subgraph included in the
					// message.
					verifyPortWrapper(visualport_d);
				}
				catch (AssertException e) {
					Assert.fail("inconsistent DefaultVisualPortWrapper in VisualSubgraph!" +
					"\nVisualSubgraph: "+vsubgraph);
				}
				
			}
			else
			{
				Assert.fail("VisualSubgraph contains a VisualPort which is not of type no " +
						"DefaultVisualPortWrapper");
			}
			
			
		}
		
	}
	
	
	/**
	 * Check if a port is known by ID to the VisualSubgraph
	 * @param vsubgraph   The VisualSubgraph which should know the port
	 * @param visualport  The port to test
	 */
	public final static void verifyPortIsKnownTo(
		VisualSubgraph vsubgraph,
		VisualPort visualport)
	{
		// The lookup by ID must find a port, though not necessarily this same instance.
		Assert.check(vsubgraph.getVisualPortByID(visualport.getID()) != null,
            "unknown ID of VisualPort: "+visualport);
	}
	
	/**
	 * Checks if the port of a visualport is registered in the port list
	 * of a subgraph model
	 * @param subgraph The Subgraph which should contain the port.
	 * @param visualport The visualport to check.
	 */
	public final static void verifyPortIsKnownTo(
		Subgraph subgraph,
		VisualPort visualport)
	{
		// The model port must be listed in the port list of the subgraph model.
		Assert.check(subgraph.getPorts().contains(visualport.getPort()),
			"failed for visualport: "+(Debug.hashcode(visualport))+" "+visualport);
	}
	
	/**
	 * The port must be owned by this subgraph itself, which is checked by identity and not by
	 * equality.
	 */
	public final static void verifyPortNode(
		VisualPort visualport,
		VisualSubgraph vsubgraph)
	{
		Assert.check(visualport.getVisualNode() != null,
			"undefined VisualNode in VisualPort:\n"+visualport);
		Assert.check(visualport.getVisualNode() == vsubgraph);
	}
	
	/**
	 * The wrapped port must exist, and its ID must match the ID of its own model port.
	 */
	public final static void verifyPortWrapper(
		DefaultVisualPortWrapper visualport_d)
	throws AssertException
	{
	    // check the visualport model
	    VisualPort wrappedvisualport = null;
	    
		Assert.check((wrappedvisualport = visualport_d.getWrappedVisualPort()) != null,
				    "Undefined wrapped VisualPort in DefaultVisualPortWrapper!");
		Port wrappedportmodel = visualport_d.getWrappedVisualPort().getPort();
		
		// check for the wrapped port model
		Assert.check(wrappedvisualport.getID() == wrappedportmodel.getID(), 
				"Inconsistent DefaultVisualPortWrapper!" +
				"\nwrappedVisualPort: " + wrappedvisualport +
				"\nwrappedPortModel: " + wrappedportmodel);
	}
	
	
	/**
	 * The visual port and its model port must carry the same ID.
	 */
	public final static void verifyPortID(
		VisualPort visualport)
	throws AssertException
	{
		Assert.check(visualport.getPort().getID() == visualport.getID(),
			"inconsistent VisualPort in VisualSubgraph!" + 
			"\nVisualPort: " + Debug.hashcode(visualport) +
			"\nport:" + Debug.hashcode(visualport.getPort()));
	}
	
	
	/**
	 * The subgraph's port total must equal the sum over its visual nodes. For example, nodes with
	 * 2 and 3 ports require 5. Only the totals are compared, not which ports they are.
	 */
	public final static void verifyPortCount(
		VisualSubgraph vsubgraph)
	{
		// count of ports contained in the vnodes 
		int nodeportcount = 0;
		
		// iterate nodes
		Iterator it = vsubgraph.getVisualNodes();
		while(it.hasNext())
		{
			VisualNode visualnode = (VisualNode)it.next();
			
			// add the portcount
			nodeportcount +=  visualnode.getVisualPorts().size();
		}
		
		Assert.check(vsubgraph.getVisualPorts().size() == nodeportcount,
			"Inconsistent VisualPort count in VisualSubgraph! node's ports count = "+
			nodeportcount+" VisualSubgraph ports count = "+
			vsubgraph.getVisualPorts().size());
	}
	
	/**
	 * The subgraph model and the inner visual graph must share the very same Graph instance. The
	 * model is then verified on its own.
	 */
	public final static void verifySubgraphModelOf(
		VisualSubgraph vsubgraph)
	{
		if(vsubgraph instanceof DefaultVisualSubgraph)
		{
			DefaultVisualSubgraph vsubgraph_d = (DefaultVisualSubgraph)vsubgraph;

			// both parts of each model have to
			// point to the same graph object
			Assert.check(
				vsubgraph.getSubgraph().getGraphInternal() ==
				vsubgraph_d.visualgraph.getGraph(),
				"The graph objects of subgraph model " +
				" and the visualgraph are not identical. " +
				"Subgraph.graph: \n" +
				vsubgraph.getSubgraph().getGraphInternal() +
				"\nVisualgraph.graph: \n" + vsubgraph_d.visualgraph.getGraph());
		}
		else
		{
			Assert.fail("Since VisualSubgraph isn't a DefaultVisualSubgraph, we " +
				"couldn't check the Graph models");
		}
		
		// check the subgraphmodel itself
		DefaultSubgraphVerifier.verify(vsubgraph.getSubgraph());
	}
}
