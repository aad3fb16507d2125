/*
 * Handles one edge while it is being dragged: it decides whether each end may leave its current
 * port, finds the port each end now lies over, and performs the detaches and attaches that the
 * view's rules permit. scanSingleEdgeForAttachDetach computes the edge's two end points, sorts and
 * hit-tests the candidate port lists at those points, and filters the results through the
 * RuleConfiguration checks. It then calls InteractionEdgeDetach and InteractionEdgeAttach in a
 * fixed order: source detach, target detach, position refresh, source attach, target attach.
 * Selection-change events for the whole view are suppressed during these changes and restored in a
 * finally block. areCoordinatesEqual compares recorded and current edge coordinates so that a
 * moved edge can be flagged as detached.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.composite.BaseCompositeContainer;
import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.CompositeViewOperations;
import com.fensanix.composite.util.CompositeHierarchy;
import com.fensanix.composite.util.CompositeHierarchyPath;
import com.fensanix.composite.util.CompositeHierarchyUtilities;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.Assert;
import com.fensanix.graph.model.GraphException;
import com.fensanix.graph.rule.RuleChecks;
import com.fensanix.graph.rule.RuleConfiguration;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualPort;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.interaction.Interactable;
import com.fensanix.graphics.interaction.InteractionInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static helpers; the private constructor means the class is never instantiated.
 */
final class InteractionEdgeAttachDetach {

	private InteractionEdgeAttachDetach() { }

	/**
	 * Both port lists are sorted in place by distance to their end. The line's Transform2D is
	 * looked up in edgestartingtransformmap, and a missing entry means no transform. Only state
	 * values 2 and 3 let both ends detach, 5 lets only the source detach and 6 only the target.
	 * When updatehighlight is false, the edge position is refreshed after the detaches. The method
	 * returns without changing anything when neither end may detach.
	 */
	static final void scanSingleEdgeForAttachDetach(
			final DefaultVisualGraphView view,
			final InteractionInfo info,
			final InteractionHighlights highlights,
			final CompositeHierarchy hierarchy,
			final List sourceports,
            final List targetports,
            final VisualEdge visualedge,
			final Map edgestartingtransformmap,
			final int state,
			final boolean updatehighlight
			) {
		final VisualNode visualsource = visualedge.getVisualSource();
		final VisualNode visualtarget = visualedge.getVisualTarget();
		final VisualPort visualsourceport = visualedge.getVisualSourcePort();
		final VisualPort visualtargetport = visualedge.getVisualTargetPort();
		// The port's deepest node can be a nested node that differs from getVisualSource(); it is
		// null when the end has no port.
		final VisualNode visualsourcedeepest = (visualsourceport != null) ?
				visualsourceport.getDeepestVisualNode() :
					null;
		final VisualNode visualtargetdeepest = (visualtargetport != null) ?
				visualtargetport.getDeepestVisualNode() :
					null;

		// an end counts as selected if its deepest node or any
		// interactable ancestor of that node is selected
		boolean visualsourcealreadyselected;
		// If the deepest node itself is not selected, the path array is walked from its last entry
		// backward, and the walk stops at the first Interactable that reports selected; entries
		// that are not Interactable are skipped.
		if((visualsourcealreadyselected = (visualsourcedeepest != null) ?
				visualsourcedeepest.getComposite().isSelected() : false)==false) {
			if(visualsourcedeepest!=null) {
				final CompositeHierarchyPath hierarchypath =
					CompositeHierarchyUtilities.getCompositeHierarchyFor(visualsourcedeepest.getComposite());
				final BaseCompositeContainer[] array = hierarchypath.getBaseCompositeContainerArray();
				for (int i=array.length-1; i>=0 && visualsourcealreadyselected==false; --i) {
					if (array[i] instanceof Interactable) {
						final Interactable current = (Interactable)array[i];
						visualsourcealreadyselected = current.isSelected();
					}
				}
			}
		}
		// Same test for the target end, giving a separate flag so the two ends are judged
		// independently.
		boolean visualtargetalreadyselected;
		if((visualtargetalreadyselected = (visualtargetdeepest != null) ?
				visualtargetdeepest.getComposite().isSelected() : false)==false) {
			if(visualtargetdeepest!=null) {
				final CompositeHierarchyPath hierarchypath =
					CompositeHierarchyUtilities.getCompositeHierarchyFor(visualtargetdeepest.getComposite());
				final BaseCompositeContainer[] array = hierarchypath.getBaseCompositeContainerArray();
				for (int i=array.length-1; i>=0 && visualtargetalreadyselected==false; --i) {
					if (array[i] instanceof Interactable) {
						final Interactable current = (Interactable)array[i];
						visualtargetalreadyselected = current.isSelected();
					}
				}
			}
		}
		// An end with no node is always allowed to detach. An attached end is allowed only in the
		// listed states and only when it is not selected, so an end whose node is part of the
		// selection stays attached. Example: with state 5 and neither end selected, the source
		// gets true and the target false.
		boolean allowsourcedetach = (visualsource != null) ?
				(state == 2 ||
				 state == 3 ||
				 state == 5) &&
				 !visualsourcealreadyselected :
					true;
		boolean allowtargetdetach = (visualtarget != null) ?
				(state == 2 ||
				 state == 3 ||
				 state == 6) &&
				 !visualtargetalreadyselected
				 : true;
		// With neither end free to change, the hit tests, events and rule checks below are skipped
		// entirely.
		if (allowsourcedetach == false && allowtargetdetach == false) {
			return;
		}
		final CompositeLine line = visualedge.getComposite();
		final Transform2D transform = (Transform2D)edgestartingtransformmap.get(line);

		final double[] interpoints = null;
		final double[] endpoints;
		// When mode bit 0x8000 is set, the ends are taken from the first and last coordinates
		// computed for this interaction, combining the starting transform with the context
		// transform when one exists; otherwise the line's stored start and end locations are used.
		if ( (info.getMode() & 0x8000) != 0) {
			final Coordinate[] coords;
			if (transform != null) {
				final InteractionInfo copyinfo = new InteractionInfo(
					Transform2D.combine(transform, info.getContextTransform()),
					info.getLocation(),
					info.getLocationStart(),
					info.getMouseInfo(),
					info.getKeymask(),
					info.getHotspot());
				coords = line.calculateCoordinates(copyinfo);
			} else {
				coords = line.calculateCoordinates(info);
			}
			// The layout of endpoints is {sourceX, sourceY, targetX, targetY} in every branch, and
			// the sorting and hit scans below read it by those indices.
			endpoints = new double[] {
				coords[0].components[0],
				coords[0].components[1],
				coords[coords.length-1].components[0],
				coords[coords.length-1].components[1],
			};
		} else {
			final Coordinate start = line.getStartingLocation();
			final Coordinate end = line.getEndingLocation();
			endpoints = new double[] {
				start.components[0],
				start.components[1],
				end.components[0],
				end.components[1],
			};
		}
		// The starting transform is applied to all four values in place, in both branches.
		if (transform != null) {
			transform.apply(endpoints);
		}

		//
		// HIGHLIGHTING
		//
		InteractionPortHighlighting.sortVisualPortsAccordingToDistance(sourceports, (int)Math.round(endpoints[0]), (int)Math.round(endpoints[1]));
		// Each list is ordered by distance to its own end after rounding to int, for example a
		// source end at (10.6, 4.4) sorts from (11, 4), so the hit scans see the nearest ports
		// first.
		InteractionPortHighlighting.sortVisualPortsAccordingToDistance(targetports, (int)Math.round(endpoints[2]), (int)Math.round(endpoints[3]));
		Coordinate[] startingedgepositions;
		final InteractionHandlerVisualGraphView interaction = view.interaction;
		// The edge-position map is shared on view.interaction, filled once for every edge on first
		// use and reused by later calls; the entry for this edge may still be null.
		if(interaction.edgepositions==null) {
			interaction.edgepositions = new HashMap();
			InteractionUtil.recordEdgePositions(view, interaction.edgepositions);
		}
		startingedgepositions = (Coordinate[])interaction.edgepositions.get(visualedge);

		// Port consistency is checked here before hit testing, again after the detaches, and once
		// more after the finally block.
		DefaultVisualEdge.checkVisualEdgeVisualPorts(visualedge);
		CompositeHierarchyPath hitsourcepath = null;
		CompositeHierarchyPath hittargetpath = null;
		VisualNode hitvisualnodesource = null;
		VisualNode hitvisualnodetarget = null;
		VisualNode hitvisualdeepestnodesource = null;
		VisualNode hitvisualdeepestnodetarget = null;
		VisualPort hitvisualportsource = null;
		VisualPort hitvisualporttarget = null;
		final RuleConfiguration ruleconfiguration = view.getRuleConfiguration();
		// The snap distance comes from the edge rules and is passed to both hit scans as the
		// tolerance around each end point.
		final int visualportsnaptoportdistance =
			RuleChecks.checkEdgeRuleForSnapToPortDistance(
			ruleconfiguration,
			view,
			visualedge);
		// performing hit testing on every port (source and target)
		if (allowsourcedetach &&
				((hitvisualportsource = InteractionPortHighlighting.scanForVisualPortHit(
												view,
												highlights,
												sourceports,
												(int)Math.round(endpoints[0]),
												(int)Math.round(endpoints[1]),
												true,
												updatehighlight,
												visualportsnaptoportdistance)) != null)) {
			// On a hit, the hit node, its deepest node and the node's hierarchy path are recorded.
			// For an end that may not detach, or where no port is in range, all of these stay
			// null.
			hitvisualnodesource = hitvisualportsource.getVisualNode();
			hitvisualdeepestnodesource = hitvisualportsource.getDeepestVisualNode();
			hitsourcepath = hierarchy.findHierarchyPath(hitvisualnodesource.getComposite());
		}
		if (allowtargetdetach &&
				((hitvisualporttarget = InteractionPortHighlighting.scanForVisualPortHit(
												view,
												highlights,
												targetports,
												(int)Math.round(endpoints[2]),
												(int)Math.round(endpoints[3]),
												false,
												updatehighlight,
												visualportsnaptoportdistance)) != null)) {
			hitvisualnodetarget = hitvisualporttarget.getVisualNode();
			hitvisualdeepestnodetarget = hitvisualporttarget.getDeepestVisualNode();
			hittargetpath = hierarchy.findHierarchyPath(hitvisualnodetarget.getComposite());
		}
		// test detach rules
		if(allowsourcedetach) {
			// Source detach is refused when either rule case holds. In the first case, the port's
			// deepest node is a nested node other than the source, is not the node just hit, has
			// hierarchical degrees applied and refuses detach-source. In the second case, the hit
			// node differs from the source and the source refuses detach-source. When the hit node
			// is the current source, only the first case can refuse.
			allowsourcedetach &=
				// if there is no original visual source then always allow
				(visualsource == null) ||
				!((visualsourcedeepest != null &&
				   visualsource != visualsourcedeepest &&
				   visualsourcedeepest != hitvisualdeepestnodesource &&
				   RuleChecks.checkNodeRuleForApplyDegreesHierarchical(
					ruleconfiguration,
					view,
					visualsourcedeepest) &&
				   !RuleChecks.checkNodeRuleForDetachSource(
					ruleconfiguration,
					view,
					visualsourcedeepest))
				|| (visualsource != hitvisualnodesource &&
				   !RuleChecks.checkNodeRuleForDetachSource(
					ruleconfiguration,
					view,
					visualsource)));
		}
		// Mirror of the source rule, using the detach-target checks on the target and its deepest
		// node.
		if(allowtargetdetach) {
			allowtargetdetach &=
				// if there is no original visual target then always allow
				(visualtarget == null) ||
				!((visualtargetdeepest != null &&
				   visualtarget != visualtargetdeepest &&
				   visualtargetdeepest != hitvisualdeepestnodetarget &&
				   RuleChecks.checkNodeRuleForApplyDegreesHierarchical(
					ruleconfiguration,
					view,
					visualtargetdeepest) &&
				   !RuleChecks.checkNodeRuleForDetachTarget(
					ruleconfiguration,
					view,
					visualtargetdeepest))
				|| (visualtarget != hitvisualnodetarget &&
				   !RuleChecks.checkNodeRuleForDetachTarget(
					ruleconfiguration,
					view,
					visualtarget)));
		}
		if(allowsourcedetach || allowtargetdetach) {
			DefaultVisualGraph visualgraph = null;
			DefaultVisualSubgraph visualsubgraph = null;
			BaseGraphSaveState savestate = null;
    		// The line's selection and event state are captured before any change and restored
    		// on every finish.
    		final boolean edgeissimplyselected = line.isSelected();
    		// Events of kind 2 on the line are turned back on in finally only if they were on
    		// here, so a line that had them off keeps them off.
    		final boolean areeventsenabled = line.areEventsEnabled(2);
        	//
        	// disable the selection change events for the whole subtree
        	//
        	final Map eventenablemap = CompositeViewOperations.recursiveEventDisable_SelectionChange(view);
			// The map returned by the recursive disable is handed back to the recursive enable in
			// finally, which is how the earlier event state across the view is put back.
			try {
				line.disableEvents(2);
				// If the edge's coordinates moved from their recorded ones, it is flagged detached
				// unless both end nodes exist and are selected. An edge that is carried along by
				// both selected endpoints keeps its flag. Arrays of different length count as
				// moved.
				if(startingedgepositions!=null) {
					final Coordinate[] currentpositions = visualedge.getCoordinates();
					if (!areCoordinatesEqual(startingedgepositions, currentpositions)) {
	    				if(visualsource==null || visualtarget==null || visualsource.getComposite().isSelected()==false || visualtarget.getComposite().isSelected()==false) {
	    					((DefaultVisualEdge)visualedge).setDetached(true);
	    				}
					}
				}
				// The container resolves to exactly one of visualsubgraph or visualgraph. The
				// subgraph test runs first, so a container matching both types is treated as a
				// subgraph.
				VisualGraphObjectContainer visualcontainer = visualedge.getParentContainer();
				visualgraph = null;
				visualsubgraph = null;
				if(visualcontainer instanceof DefaultVisualSubgraph) {
					visualsubgraph = (DefaultVisualSubgraph)visualcontainer;
				} else if (visualcontainer instanceof DefaultVisualGraph) {
					visualgraph = (DefaultVisualGraph)visualcontainer;
				} else {
					Assert.fail("unknown parent container type");
				}
				boolean sourcehasdetached = false;
				boolean targethasdetached = false;
				// detach the source
				if (allowsourcedetach && visualsource != null &&
						(hitvisualportsource == null ||
						 (visualsourceport != null && visualsourceport != hitvisualportsource))) {
					// The source detaches only if no port was hit or the hit port differs from the
					// current one; landing on the same port keeps the end. The last argument is
					// true when the hit node differs from the current source, including when
					// nothing was hit.
					sourcehasdetached = InteractionEdgeDetach.detachSource(
							view,
							visualgraph,
							visualsubgraph,
							visualedge,
							updatehighlight,
							visualsource != hitvisualnodesource);
				}
				// The container is read again so the target step works with the edge's container
				// as it stands after the source step.
				visualcontainer = visualedge.getParentContainer();
				visualgraph = null;
				visualsubgraph = null;
				if(visualcontainer instanceof DefaultVisualSubgraph) {
					visualsubgraph = (DefaultVisualSubgraph)visualcontainer;
				} else if (visualcontainer instanceof DefaultVisualGraph) {
					visualgraph = (DefaultVisualGraph)visualcontainer;
				} else {
					Assert.fail("unknown parent container type");
				}
				// detach the target
				if (allowtargetdetach && visualtarget != null &&
						(hitvisualporttarget == null ||
						 (visualtargetport != null && visualtargetport != hitvisualporttarget))) {
					// Same condition as the source detach, applied to the target port and node.
					targethasdetached = InteractionEdgeDetach.detachTarget(
							view,
							visualgraph,
							visualsubgraph,
							visualedge,
							updatehighlight,
							visualtarget != hitvisualnodetarget);
				}

				DefaultVisualEdge.checkVisualEdgeVisualPorts(visualedge);
				// Only ends that did not detach have their position refreshed, and nothing is
				// refreshed when both detached. Example: source detached and target not gives
				// updatePosition(false, true).
				if(updatehighlight==false) {
					if(sourcehasdetached==false && targethasdetached==false) {
						visualedge.updatePosition(true,true);
					} else if (sourcehasdetached==false) {
						visualedge.updatePosition(true,false);
					} else if (targethasdetached==false) {
						visualedge.updatePosition(false,true);
					}
				}

				//
				// ATTACH
				//
				// [0] - visualcontainer
				// [1] - visualgraph
				// [2] - visualsubgraph
				// [3] - visualnodesource
				// [4] - visualportsource
				// [5] - visualnodetarget
				// [6] - visualporttarget
				final Object[] sourceandtargetdata =
					HierarchyUtil.createDataFor_Parent_Node_Port();
				// The container is read again because the detaches above may have changed it.
				visualcontainer = visualedge.getParentContainer();
				visualgraph = null;
				visualsubgraph = null;
				if(visualcontainer instanceof DefaultVisualSubgraph) {
					visualsubgraph = (DefaultVisualSubgraph)visualcontainer;
				} else if (visualcontainer instanceof DefaultVisualGraph) {
					visualgraph = (DefaultVisualGraph)visualcontainer;
				} else {
					Assert.fail("unknown parent container type");
				}
				// Attaching the source requires the source end to be empty now, a hit port
				// different from the original port, and the hit node allowing attach-source. If
				// the deepest hit node is a different, nested node with hierarchical degrees
				// applied, that node must allow attach-source too.
				if(allowsourcedetach &&
						visualedge.getVisualSource() == null &&
						hitvisualportsource != null &&
						hitvisualportsource != visualsourceport &&
						RuleChecks.checkNodeRuleForAttachSource(
								ruleconfiguration,
								view,
								hitvisualnodesource) &&
						// if there are contained status then check their permissions on attach
						((hitvisualnodesource==hitvisualdeepestnodesource) ||
						 !RuleChecks.checkNodeRuleForApplyDegreesHierarchical(
							ruleconfiguration,
							view,
							hitvisualdeepestnodesource) ||
						 RuleChecks.checkNodeRuleForAttachSource(
								ruleconfiguration,
								view,
								hitvisualdeepestnodesource))) {
					// With the target also empty, the slots come directly from the hit node's own
					// parent. Otherwise scanHierarchyFor_Parent_Node_Port fills them from both
					// hierarchy paths, using the target port's deepest node and port as the other
					// end.
					if (visualedge.getVisualTarget()==null && hitvisualnodesource != null) {
						sourceandtargetdata[0] = hitvisualnodesource.getParentContainer();
						if(sourceandtargetdata[0] instanceof DefaultVisualSubgraph) {
							sourceandtargetdata[2] = (DefaultVisualSubgraph)sourceandtargetdata[0];
						} else if (sourceandtargetdata[0] instanceof DefaultVisualGraph) {
							sourceandtargetdata[1] = (DefaultVisualGraph)sourceandtargetdata[0];
						} else {
							Assert.fail("unknown parent container type");
						}
						sourceandtargetdata[3] = hitvisualnodesource;
						sourceandtargetdata[4] = hitvisualportsource;
					} else if (hitvisualnodesource != null) {
						final VisualPort tailport = visualedge.getVisualTargetPort();
						final VisualNode tempnode = tailport.getDeepestVisualNode();
						final VisualPort tempportdeepest = tailport.getDeepestVisualPort();
						final CompositeHierarchyPath temppath = hierarchy.findHierarchyPath(tempnode.getComposite());
						HierarchyUtil.scanHierarchyFor_Parent_Node_Port(
								sourceandtargetdata,
								hitsourcepath.getBaseCompositeContainerArray(),
								temppath.getBaseCompositeContainerArray(),
								hitvisualnodesource,
								hitvisualportsource,
								tempnode,
								tempportdeepest);
					}
					// If the node chosen for slot 3 is an enclosing subgraph rather than the hit
					// node and it refuses attach-source, the chosen port gets drawing state 11 and
					// the attach is skipped.
					boolean attachrejected = false;
					// an enclosing subgraph that refuses the attachment marks the port instead
					if (sourceandtargetdata[3] instanceof VisualSubgraph &&
							sourceandtargetdata[3] != hitvisualnodesource &&
							!RuleChecks.checkNodeRuleForAttachSource(
									ruleconfiguration,
									view,
									(VisualNode)sourceandtargetdata[3])) {
						((VisualPort)sourceandtargetdata[4]).setDrawingState(11);
						attachrejected = true;
					}
					if (attachrejected == false) {
						// The edge's current container and the seven resolved slots are passed
						// together; target slots 5 and 6 describe the edge's existing other end or
						// stay null.
						InteractionEdgeAttach.attachSource_NEW(
			    				view.getInteractionSettings(),
								visualgraph,
								visualsubgraph,
								visualedge,
								(DefaultVisualGraph)sourceandtargetdata[1],
								(DefaultVisualSubgraph)sourceandtargetdata[2],
								(VisualNode)sourceandtargetdata[3],
								(VisualPort)sourceandtargetdata[4],
								(VisualNode)sourceandtargetdata[5],
								(VisualPort)sourceandtargetdata[6],
								updatehighlight);
					}
				}
				// Every slot is cleared so the target attach cannot pick up source results.
				sourceandtargetdata[0] = null;
				sourceandtargetdata[1] = null;
				sourceandtargetdata[2] = null;
				sourceandtargetdata[3] = null;
				sourceandtargetdata[4] = null;
				sourceandtargetdata[5] = null;
				sourceandtargetdata[6] = null;
				visualcontainer = visualedge.getParentContainer();
				visualgraph = null;
				visualsubgraph = null;
				if(visualcontainer instanceof DefaultVisualSubgraph) {
					visualsubgraph = (DefaultVisualSubgraph)visualcontainer;
				} else if (visualcontainer instanceof DefaultVisualGraph) {
					visualgraph = (DefaultVisualGraph)visualcontainer;
				} else {
					Assert.fail("unknown parent container type");
				}
				// Attaching the target mirrors the source rules, using the attach-target checks on
				// the hit node and its deepest node.
				if(allowtargetdetach &&
						visualedge.getVisualTarget() == null &&
						hitvisualporttarget != null &&
						hitvisualporttarget != visualtargetport &&
						RuleChecks.checkNodeRuleForAttachTarget(
								ruleconfiguration,
								view,
								hitvisualnodetarget) &&
						// if there are contained status then check their permissions on attach
						((hitvisualnodetarget==hitvisualdeepestnodetarget) ||
						 !RuleChecks.checkNodeRuleForApplyDegreesHierarchical(
							ruleconfiguration,
							view,
							hitvisualdeepestnodetarget) ||
						 RuleChecks.checkNodeRuleForAttachTarget(
								ruleconfiguration,
								view,
								hitvisualdeepestnodetarget))) {
					// With the source empty, the slots come directly from the hit target's parent.
					// Otherwise the scan uses the source port's deepest node and port as the
					// source side and the hit target as the target side.
					if (visualedge.getVisualSource()==null && hitvisualnodetarget != null) {
						sourceandtargetdata[0] = hitvisualnodetarget.getParentContainer();
						if(sourceandtargetdata[0] instanceof DefaultVisualSubgraph) {
							sourceandtargetdata[2] = (DefaultVisualSubgraph)sourceandtargetdata[0];
						} else if (sourceandtargetdata[0] instanceof DefaultVisualGraph) {
							sourceandtargetdata[1] = (DefaultVisualGraph)sourceandtargetdata[0];
						} else {
							Assert.fail("unknown parent container type");
						}
						sourceandtargetdata[5] = hitvisualnodetarget;
						sourceandtargetdata[6] = hitvisualporttarget;
					} else if (hitvisualnodetarget != null) {
						final VisualPort tailport = visualedge.getVisualSourcePort();
						final VisualNode tempnode = tailport.getDeepestVisualNode();
						final VisualPort tempportdeepest = tailport.getDeepestVisualPort();
						HierarchyUtil.scanHierarchyFor_Parent_Node_Port(
							sourceandtargetdata,
							hierarchy.findHierarchyPath(tempnode.getComposite()).
								getBaseCompositeContainerArray(),
							hittargetpath.getBaseCompositeContainerArray(),
							tempnode,
							tempportdeepest,
							hitvisualnodetarget,
							hitvisualporttarget);
					}
					// An enclosing subgraph in slot 5 that refuses attach-target marks the port in
					// slot 6 and blocks the attach.
					boolean attachrejected = false;
					// an enclosing subgraph that refuses the attachment marks the port instead
					if (sourceandtargetdata[5] instanceof VisualSubgraph &&
							sourceandtargetdata[5] != hitvisualnodetarget &&
							!RuleChecks.checkNodeRuleForAttachTarget(
									ruleconfiguration,
									view,
									(VisualNode)sourceandtargetdata[5])) {
						((VisualPort)sourceandtargetdata[6]).setDrawingState(11);
						attachrejected = true;
					}
					if (attachrejected == false) {
						InteractionEdgeAttach.attachTarget_NEW(
								view.getInteractionSettings(),
								visualgraph,
								visualsubgraph,
								visualedge,
								(DefaultVisualGraph)sourceandtargetdata[1],
								(DefaultVisualSubgraph)sourceandtargetdata[2],
								(VisualNode)sourceandtargetdata[3],
								(VisualPort)sourceandtargetdata[4],
								(VisualNode)sourceandtargetdata[5],
								(VisualPort)sourceandtargetdata[6],
								updatehighlight);
					}
				}
			} catch (GraphException ex) {
				// There has been an attachment problem
				((DefaultVisualEdge)visualedge).setVisualSourceAndPort(null, null);
				((DefaultVisualEdge)visualedge).setVisualTargetAndPort(null, null);
				// Both ends have already been cleared at this point. The rejection is reported
				// through whichever container variable the try block last set; if it failed before
				// either was assigned, both are null and nothing is fired.
				if(visualgraph!=null) {
					visualgraph.fireEdgeAttachRejected(visualedge);
				} else if (visualsubgraph!=null) {
					visualsubgraph.visualgraph.fireEdgeAttachRejected(visualedge);
				}
			} finally {
				//
				// back to normal
				//
				line.setSelected(edgeissimplyselected);
		    	// The line's selection flag is restored unconditionally, whatever the detach and
		    	// attach calls changed.
		    	if(areeventsenabled) {
		    		line.enableEvents(2);
		    	}
	        	//
	        	// enable the selection change events for the whole subtree
	        	//
		    	CompositeViewOperations.recursiveEventEnable_SelectionChange(view, eventenablemap);
			}
			// This runs after the finally block, so ports are also checked when a GraphException
			// was caught.
			DefaultVisualEdge.checkVisualEdgeVisualPorts(visualedge);
		}
	}

	/**
	 * Returns false on a length mismatch and otherwise compares element by element with equals, so
	 * two empty arrays compare equal.
	 */
	private static final boolean areCoordinatesEqual(final Coordinate[] start, final Coordinate[] current) {
		if(start.length!=current.length) {
			return false;
		}
		for(int i=0, length=start.length; i<length; ++i) {
			final Coordinate one = start[i];
			final Coordinate two = current[i];
			if(one.equals(two)==false) {
				return false;
			}
		}
		return true;
	}
}
