/*
 * Asserts that a client view holds the same visual nodes and edges as a server view, by count and
 * ID, and then that their underlying model containers match in the same way. verifyClientServer
 * drives the checks and calls itself again for each subgraph, so nested containers are compared at
 * every depth. Every check goes through Assert.check with a message naming the mismatch.
 */
package com.fensanix.graph.defaultcontroller;

import com.fensanix.generic.util.Assert;
import com.fensanix.graph.model.Edge;
import com.fensanix.graph.model.GraphObjectContainer;
import com.fensanix.graph.model.Node;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualSubgraph;

import java.util.Iterator;

public class DefaultControllerVerifier
{
  private DefaultControllerVerifier()
  {
    // helper
  }
  
  public static final void verifyClientServer(VisualGraphObjectContainer serverObject,
                                              VisualGraphObjectContainer clientObject)
  {
    verifyVisualNodes(serverObject, clientObject);
    verifyVisualEdges(serverObject, clientObject);
    verifyGraphModels(serverObject, clientObject);
  }
  
  public static final void verifyVisualNodes(VisualGraphObjectContainer serverObject,
                                             VisualGraphObjectContainer clientObject)
  {
    // Equal counts plus every server ID found in the client means the ID sets match when IDs are
    // unique. For example, server {1,2} against client {1,3} passes the count check but fails on
    // ID 2.
    Assert.check(serverObject.getVisualNodeCount() == clientObject.getVisualNodeCount(),"server and client have different VisualNode counts");
    Iterator nodeIter = serverObject.getVisualNodes();
    while(nodeIter.hasNext())
    {
      VisualNode visualNode = (VisualNode)nodeIter.next();
      long id = visualNode.getID();
      Assert.check(clientObject.getVisualNodeByID(id) != null,"client doesn't contain node with id: "+id);
      // A server subgraph must match a client subgraph with the same ID, and the contents of the
      // two are then checked recursively.
      if(visualNode instanceof VisualSubgraph)
      {
        VisualNode clientNode = clientObject.getVisualNodeByID(id);
        Assert.check(clientNode instanceof VisualSubgraph,"Client VisualGraph doesn't contain a VisualSubgraph with same ID");
        verifyClientServer((VisualSubgraph)visualNode, 
                           (VisualSubgraph)clientNode);
      }
    }    
  }
  
  public static final void verifyVisualEdges(VisualGraphObjectContainer serverObject,
                                             VisualGraphObjectContainer clientObject)
  {
    // Only presence by ID is checked; edge ends and ports are not compared.
    Assert.check(serverObject.getVisualEdgeCount() == clientObject.getVisualEdgeCount(),"server and client have different VisualEdge counts");
    Iterator edgeIter = serverObject.getVisualEdges();
    while(edgeIter.hasNext())
    {
      VisualEdge visualEdge = (VisualEdge)edgeIter.next();
      long id = visualEdge.getID();
      Assert.check(clientObject.getVisualEdgeByID(id) != null,"client doesn't contain edge with id: "+id);
    }    
  }  

  public static final void verifyGraphModels(VisualGraphObjectContainer serverObject,
                                             VisualGraphObjectContainer clientObject)
  {
    // This check compares the model containers behind the two views rather than their visual
    // objects.
    GraphObjectContainer server = serverObject.getGraphObjectContainer();
    GraphObjectContainer client = clientObject.getGraphObjectContainer();
    verifyNodes(server, client);
    verifyEdges(server, client);
  }  
  
  public static final void verifyNodes(GraphObjectContainer server,
                                       GraphObjectContainer client)
  {
    // Same count-then-ID scheme as the visual checks, applied here to model nodes.
    Assert.check(server.getNodeCount() == client.getNodeCount(),"serverGraph and clientGraph have different node counts");
    Iterator nodeIter = server.getNodes();
    while(nodeIter.hasNext())
    {
      Node node = (Node)nodeIter.next();
      long id = node.getID();
      Assert.check(client.getNodeByID(id) != null,"clientGraph doesn't contain node with id: "+id);
    }    
  }
  
  public static final void verifyEdges(GraphObjectContainer server,
                                       GraphObjectContainer client)
  {
    // Same scheme again, for model edges.
    Assert.check(server.getEdgeCount() == client.getEdgeCount(),"serverGraph and clientGraph have different edge counts");
    Iterator edgeIter = server.getEdges();
    while(edgeIter.hasNext())
    {
      Edge edge = (Edge)edgeIter.next();
      long id = edge.getID();
      Assert.check(client.getEdgeByID(id) != null,"clientGraph doesn't contain edge with id: "+id);
    }    
  }
}
