package com.fensanix.graph.defaultview;
import com.fensanix.composite.BaseCompositeContainer;
import com.fensanix.composite.Composite;
import com.fensanix.composite.CompositeBBoxOperations;
import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.CompositeLine;
import com.fensanix.composite.CompositeView;
import com.fensanix.composite.PrimitiveIterator;
import com.fensanix.composite.util.ActionLog;
import com.fensanix.composite.util.CompositeHierarchy;
import com.fensanix.composite.util.CompositeHierarchyPath;
import com.fensanix.composite.util.CompositeHierarchyUtilities;
import com.fensanix.generic.math.MathException;
import com.fensanix.generic.math.Transform2D;
import com.fensanix.generic.util.ModifierConfig;
import com.fensanix.graph.layout.controller.LayoutController;
import com.fensanix.graph.rule.RuleChecks;
import com.fensanix.graph.rule.RuleConfiguration;
import com.fensanix.graph.rule.handler.VisualNodeDropHandlerRegistry;
import com.fensanix.graph.view.GraphViewFactory;
import com.fensanix.graph.view.InteractionHighlightConfiguration;
import com.fensanix.graph.view.NestedVisualEdgeCreationController;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraphOperations;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualNodeComposite;
import com.fensanix.graph.view.VisualOperations;
import com.fensanix.graph.view.VisualPort;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graph.view.VisualSubgraphComposite;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;
import com.fensanix.graphics.Primitive;
import com.fensanix.graphics.ScaleValues;
import com.fensanix.graphics.interaction.InteractionInfo;
import java.util.Collection;
import java.util.List;

/**
 * This is an implementation of the interface
 * <code>VisualGraphView</code>.
 * <p>
 */
final class DefaultVisualGraphView extends DefaultVisualGraph implements VisualGraphView {
	/** A flag indicating if this component is enabled */
	private boolean enabled;
	/** A flag indicating if this component is in interaction */
	private boolean actionInProgress = false;
	/**
	 * If set, no dynamic layout is applied while interacting.
	 */
	private boolean compositeChangesIgnored;
	
	private int lastActionMode;
	
	private boolean dragging;
	
	/** Information about the interaction start. Used to decide on the automatic
	 * edge layout during interaction and to restore the layout controller afterwards.
	 */
	InteractionLayoutControllerOperations.InteractionStartInfo interactionLCStartInfo =
			null;

	private final CompositeView compositeView;
	final InteractionHandlerVisualGraphView interaction;
	UndoListenerVisualGraphView undolistenerVisualGraph;
	private NestedVisualEdgeCreationController edgeCreationController;

	/**
	 * Temporary edge and highlight composites shown while connecting. indicatorActive is true
	 * exactly while they are added to the view.
	 */
	private transient VisualEdge indicatedVisualEdge;
	private transient Composite indicatedComposite;
	private transient Composite indicatedCompositeSecond;
	private transient boolean indicatorActive;

	/**
	 * Source path of the edge being drawn. It is set in startActionAt and is null when no allowed
	 * source port was hit.
	 */
	private CompositeHierarchyPath hierarchyPath;
	private transient ActionLog actionLog;
	LayoutController layoutController;
	private transient DefaultGraphInteractionRegionCalculator regionCalculator;
	private final InteractionHighlightConfiguration highlightConfiguration = new InteractionHighlightConfiguration();
	private final RuleConfiguration ruleConfiguration;
	private final VisualNodeDropHandlerRegistry dropHandlerRegistry = new VisualNodeDropHandlerRegistry();
	
	// result of the last stopActionAt call
	int lastStopActionAtID;

	private String defaultEdgeGeometry;
	private String defaultEdgeStyle;

	/**
	 * @see com.fensanix.composite.CompositeView#actAt(InteractionInfo)
	 */
	public int actAt(InteractionInfo info) {
		actionInProgress = true;
		if (actionLog != null) actionLog.addActAt(this, info);
		
		final int mask=info.getKeymask();
		
		// After this block, modes 2048 and 8 are never both enabled. Mode 2048 is entered only
		// while a selection box exists, and is left as soon as the box is gone.
		if((ModifierConfig.matches(ModifierConfig.ZOOM_TO_RECTANGLE, mask)) 
				&& !(this.isModeEnabled(2048))
				&& compositeView.internalGetSelectionBox() != null) {
			enableMode(2048);
			disableMode(8);
		} else if(this.isModeEnabled(2048) 
				&& compositeView.internalGetSelectionBox() == null) {
			disableMode(2048);
		} else if(this.isModeEnabled(2048) 
				&& this.isModeEnabled(8)) {
			disableMode(8);
		}
		
		int ret = compositeView.actAt(info);
		
		
		// if we're in connecting mode, draw a temporary edge that is indicative
		if (compositeView.isModeEnabled(1024)) {
			if (this.hierarchyPath == null || this.hierarchyPath.isEmpty()) {
				if (this.indicatorActive) {
					indicatorActive = false;
					removeIndicator(this.indicatedVisualEdge.getComposite());
					removeIndicator(this.indicatedComposite);
					removeIndicator(this.indicatedCompositeSecond);
				}
			} else {
				// get location
				VisualNodeComposite vnc = findLastVisualNodeComposite(this.hierarchyPath.getCompositeList());
				
				if (vnc != null) {
					if (this.indicatorActive) {
						removeIndicator(this.indicatedVisualEdge.getComposite());
						removeIndicator(this.indicatedComposite);
						removeIndicator(this.indicatedCompositeSecond);
						// update active indication stuff
						this.indicatorActive = false;
					}
					VisualNode startNode = vnc.getVisualNode();
					Coordinate location = info.getLocation();
					int[] coords_ = location.components;
					Coordinate sLocation = info.getLocationStart();
					int[] scoords = sLocation.components;
					double[] coords = new double[] { coords_[0], coords_[1] };
					double[] scoords_ = new double[] { scoords[0],
							scoords[1] };
					
					// get scale
					Transform2D scale = this.getViewTransform(new Transform2D());
					// Inverting the view transform maps screen points into graph coordinates. If
					// inversion throws, the coordinates are used untransformed.
					try {
						scale.invert();
						scale.apply(coords);
						scale.apply(scoords_);
					} catch (MathException e1) {}
					
					Composite c = startNode.getComposite();
					// get composite at actpoint, check if it's a visual node & return it
					Transform2D compHTransform = hierarchyPath.buildTransform(3);
					Boundary boundo = c.getBoundingBox();
					CompositeBBoxOperations.transform(compHTransform, boundo);
					// get destination hierarchy path
					CompositeHierarchyPath destHierarchyPath = CompositeHierarchyUtilities
							.findZOrderedBaseCompositeHierarchyAt(compositeView, coords_[0], coords_[1], false, new Class[] {
													VisualNodeComposite.class,
													VisualSubgraphComposite.class});
					
					
					// Two points are passed, index 0 for the drag start and index 1 for the
					// current location, so destPorts[1] is the port near the pointer. The x, y and
					// snap-distance arrays are read pairwise by index.
					final VisualPort[] destPorts = interaction.highlightPorts(
							new int[] { (int) Math.round(scoords_[0]),
									(int) Math.round(coords[0]) }, 
							new int[] { (int) Math.round(scoords_[1]),
									(int) Math.round(coords[1]) },
							new int[] { VisualGraphOperations.findSnapToPortDistance(
									this.indicatedVisualEdge, this),
									VisualGraphOperations.findSnapToPortDistance(
											this.indicatedVisualEdge, this) });
					
					// if any of the containers is a group that is not folded, stop here!
					if (destHierarchyPath != null) {
						final BaseCompositeContainer[] containers = destHierarchyPath.getBaseCompositeContainerArray();
						for (int i = 0; i < containers.length; i++) {
							if (containers[i] instanceof CompositeGroup) {
								int foldState = ((CompositeGroup) containers[i]).getFoldState();
								if (foldState != 2) {
									destHierarchyPath = null;
									break;
								}
							}
						}
					}

					Boundary boundb = null;
					
					// if we found a VNC at the destination, draw a green highlighting rect
					if (destPorts != null && destPorts.length > 1 && destPorts[1] != null) {
						vnc = (VisualNodeComposite) destPorts[1].getVisualNode().getComposite();
						destHierarchyPath = CompositeHierarchyUtilities.getCompositeHierarchyFor(vnc);
					} else if(destHierarchyPath != null && !destHierarchyPath.isEmpty()) {
						vnc = findLastVisualNodeComposite(destHierarchyPath.getCompositeList());
					}

					// If nothing was found at the destination, vnc still holds the source node.
					// boundb stays null unless the node has ports, the controller allows the edge
					// and the attach rule passes.
					if(vnc != null) {
						final VisualNode destNode = vnc.getVisualNode();
						final Composite  sc = destNode.getComposite();
						if (destNode.getVisualPorts().size() > 0) {
							if (edgeCreationController == null || edgeCreationController
									.preVisualEdgeCreate(this, startNode, destNode)) {
								if (RuleChecks.checkNodeRuleForAttachSource(
									ruleConfiguration, this, destNode)) {
								
									Transform2D boundingTransform = destHierarchyPath.buildTransform(3);
									boundb = sc.getBoundingBox();
									CompositeBBoxOperations.transform(boundingTransform, boundb);
								} else {
									this.removeIndicator(this.indicatedCompositeSecond);
								}
							} else {
								this.removeIndicator(this.indicatedCompositeSecond);
							}
						} else {
							this.removeIndicator(this.indicatedCompositeSecond);
						}
					} else {
						this.removeIndicator(this.indicatedCompositeSecond);
					}
					
					// get a new VisualEdge for indication purposes
					if (!this.indicatorActive) {
						// get a new VE
						this.indicatedVisualEdge = GraphViewFactory.newInstance()
								.newVisualEdge(null, null, null);
						// disable events
						this.indicatedVisualEdge.getComposite()
								.disableAttributableEvents();
						// set the geometry
						InteractionComposites.applyDefaultEdgeGeometry(this, indicatedVisualEdge);
						// set the style
						final PrimitiveIterator it = indicatedVisualEdge.getComposite().getSign()
								.getPrimitiveIterator();
						while (it.hasNext()) {
							it.next().disableAttributableEvents();
						}
						InteractionComposites.applyDefaultEdgeStyle(this, indicatedVisualEdge);
						final PrimitiveIterator it2 = indicatedVisualEdge
								.getComposite().getSign()
								.getPrimitiveIterator();
						while (it2.hasNext()) {
							((Primitive)it2.next()).enableAttributableEvents();
						}
						this.indicatedVisualEdge.getComposite()
								.enableAttributableEvents();

						// set the coordinates of the new edge
						CompositeLine ivEdgeComp = indicatedVisualEdge.getComposite();
						int xs = (int) Math.round(scoords_[0]);
						int ys = (int) Math.round(scoords_[1]);
						int xe = (int) Math.round(coords[0]);
						int ye = (int) Math.round(coords[1]);
						// Type 1 draws a straight two-point line. Types 0, 2 and 3 get a
						// four-point orthogonal route.
						switch (ivEdgeComp.getType()) {
						case 1:
							ivEdgeComp
									.setCoordinates(new Coordinate[] {
											new Coordinate(xs, ys),
											new Coordinate(xe, ye) });
							break;
						case 0:
						case 2:
						case 3: {
							// When the horizontal span is the larger one, the edge bends at the
							// middle x, otherwise at the middle y. From (10,20) to (110,60) gives
							// (10,20), (60,20), (60,60), (110,60). The integer division truncates
							// toward zero, so a span of -5 puts the bend 2 to the left.
							if (Math.abs(xe - xs) > Math.abs(ye - ys)) {
								ivEdgeComp
										.setCoordinates(new Coordinate[] {
													new Coordinate(xs, ys),
													new Coordinate(
															xs
																	+ (xe - xs)
																	/ 2, ys),
													new Coordinate(
															xs
																	+ (xe - xs)
																	/ 2, ye),
													new Coordinate(xe, ye) });
							} else {
								ivEdgeComp.setCoordinates(new Coordinate[] {
										new Coordinate(xs, ys),
										new Coordinate(xs, ys
												+ (ye - ys) / 2),
										new Coordinate(xe, ys
												+ (ye - ys) / 2),
										new Coordinate(xe, ye) });
							}
							break;
						}
						}
						// make sure that we have visible edges at highly scaled views
						ivEdgeComp.adjustGeometry(getViewTransform(null), 
								new ScaleValues(getScaleX(), getScaleY()));

						// set composite
						indicatedComposite = InteractionComposites.getIndicator("ConnectHighlight", 
								"ConnectHighlight", 400, 
								400);
						// The first highlight covers the source node's bounding box, transformed
						// along its hierarchy path.
						indicatedComposite.layout(boundo.left, boundo.top,
								boundo.right, boundo.bottom);
						addIndicator(this.indicatedVisualEdge.getComposite());
						addIndicator(this.indicatedComposite);

						VisualNode sn = null;
						VisualNode dn = null;
						
						if (this.hierarchyPath.getLastPathComposite() != null &&
								(this.hierarchyPath.getLastPathComposite() instanceof VisualNodeComposite || 
										this.hierarchyPath.getLastPathComposite() instanceof VisualSubgraphComposite)
										) {
							sn = this.hierarchyPath.getLastPathComposite() instanceof VisualNodeComposite ?
									((VisualNodeComposite) this.hierarchyPath.getLastPathComposite()).getVisualNode(): 
									((VisualSubgraphComposite) this.hierarchyPath.getLastPathComposite()).getVisualSubgraph();
						}
						
						if (destHierarchyPath != null) {
							if (destHierarchyPath.getLastPathComposite() != null &&
									(
									destHierarchyPath.getLastPathComposite() instanceof VisualNodeComposite || 
									destHierarchyPath.getLastPathComposite() instanceof VisualSubgraphComposite
									)) {
								dn = destHierarchyPath.getLastPathComposite() instanceof VisualNodeComposite ?
									((VisualNodeComposite) destHierarchyPath.getLastPathComposite()).getVisualNode(): 
									((VisualSubgraphComposite) destHierarchyPath.getLastPathComposite()).getVisualSubgraph();
							}
						}
						
						// The second highlight needs a destination bounding box and a destination
						// node with at least one input port.
						if (boundb != null 
								&& VisualNodeUtil.getInputPorts(dn) > 0) {
							indicatedCompositeSecond = InteractionComposites.getIndicator("ConnectHighlight", 
									"ConnectHighlight", 400, 
									400);
							indicatedCompositeSecond.layout(boundb.left, boundb.top,
									boundb.right, boundb.bottom);
							this.addIndicator(this.indicatedCompositeSecond);
						}
						
						// update active indication stuff
						this.indicatorActive = true;
					}
				}
			}
		}
		
		// Results 2 to 6 trigger dynamic layout, wrapped in journal ignore calls. Edge layout runs
		// only for 4 to 6, and only if automatic edge layout was chosen when the interaction
		// started.
		switch(ret) {
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
	            if (!compositeChangesIgnored&&layoutController!=null) {
	                journalPreIgnoreCompositeChanges();
	                layoutController.applyDynamic();
	            	if (this.interactionLCStartInfo != null &&
	            			interactionLCStartInfo.automaticEdgeLayout &&
	            			(ret == 4
	            			|| ret == 5
	            			|| ret == 6)) {
	            		layoutController.applyEdgeLayout();
	            	}
	                journalPostIgnoreCompositeChanges();
	            }
				break;
			default:
				;
		}
		return ret;
	}
	
	/**
	 * @see com.fensanix.composite.CompositeView#preAction(InteractionInfo)
	 */
	public void preAction(InteractionInfo info) {
		// Reset here so postAction never sees a result left over from an earlier interaction.
		lastStopActionAtID = 0;
		compositeView.preAction(info);
	    journalPreIgnoreLayoutChanges();
	    // compositeView.preAction runs first so the selection recorded for the journal is the one
	    // it leaves.
	    internalCheckpointRollbackState();
	    
	    final Collection selection = CompositeHierarchyUtilities.buildCollectionFromHierarchy(
	    		compositeView.getSelectionHierarchy(1));
	    
	    journalPreAction(selection);
	}

	/**
	 * @see com.fensanix.composite.CompositeView#startActionAt(InteractionInfo)
	 */
	public void startActionAt(InteractionInfo info) {
		
		final int keymask = info.getKeymask();
	    
		if (actionLog != null) actionLog.addStartActionAt(this, info);
		if (!ModifierConfig.matches(ModifierConfig.ZOOM_TO_RECTANGLE, keymask) 
				&& !isModeEnabled(2048)) {
			final int mask=info.getKeymask();
			//	cut on move
			if(ModifierConfig.matches(ModifierConfig.COPY_ON_MOVE, mask)
					&& (compositeView.getModemask()&2)>0) {
				cutSelection();
			}
		}
		if (ModifierConfig.matches(ModifierConfig.ZOOM_TO_RECTANGLE, keymask)) {
			enableMode(2048);
		}
		
		if (layoutController != null) {
			// Captures the layout controller state for postAction to restore. Automatic edge
			// layout is chosen only when mode 8192 is off.
			interactionLCStartInfo =
					new InteractionLayoutControllerOperations.InteractionStartInfo(
							this, layoutController,
							!isModeEnabled(8192));
		}
		
		// Stays set for the whole interaction until postAction clears it.
		this.automaticLayoutDisabled = true;

		compositeView.startActionAt(info);
		
        if (isFixingCompositesOnInteraction() && isModeEnabled(8192)) {
			internalSetDragRepresentationKey(dragRepresentationKey());
			internalSetHighlightKey(VisualGraphView.HIGHLIGHT_KEY_COPY);
		}
    	if (isModeEnabled(8192) && !info.isActionAllowed()) {
    		removeCopiedItems();
    	}
    	
    	if (ModifierConfig.matches(ModifierConfig.ZOOM_TO_RECTANGLE, keymask)) {
    		disableMode(8);
    	}
    	
    	if (this.isModeEnabled(1024) &&
    			!ModifierConfig.matches(ModifierConfig.ZOOM_TO_RECTANGLE, keymask)) {
    		disableMode(1);
    		
    		final Coordinate location = info.getLocation();
			final int coordinates[] = location.components;
			double[] coords = new double[] {coordinates[0], coordinates[1]};
			
			// get scale
			Transform2D scale = this.getViewTransform(new Transform2D());
			try {
				scale.invert();
				scale.apply(coords);
			} catch (MathException e1) {}
			
			// get the composite at coordinates--if not found, return null
			this.hierarchyPath = null;
			VisualPort[] srcPorts = interaction.highlightPorts(
					new int[] { (int) Math.round(coords[0]) }, 
					new int[] { (int) Math.round(coords[1]) },
					new int[] { VisualGraphOperations.findSnapToPortDistance(
							null, this) });
			// A source is taken only from a hit port whose node passes the attach-source rule.
			if (srcPorts != null && srcPorts.length > 0 && srcPorts[0] != null) {
				final VisualNode vn = srcPorts[0].getVisualNode();
				if (vn != null && RuleChecks.checkNodeRuleForAttachSource(ruleConfiguration, 
						this, vn)) {
					this.hierarchyPath = CompositeHierarchyUtilities.getCompositeHierarchyFor(vn.getComposite());
				}
			}
    	}
	}
	
	public int stopActionAt(InteractionInfo info) {
		if (actionLog != null) actionLog.addStopActionAt(this, info);
		
		// Read before compositeView.stopActionAt, so the zoom below and the restored selection use
		// the values as they stood before the delegate ran.
		final Boundary selection = compositeView.internalGetSelectionBox();
		
		final List selectedObjects=compositeView.getSelection();

		lastStopActionAtID = 0;
		
		lastStopActionAtID=compositeView.stopActionAt(info);
		
		actionInProgress = false;
		if (this.isModeEnabled(8192) &&
				!this.isModeEnabled(2048)) {
			reselectCopiedItems(info);
		}
		if(this.isModeEnabled(2048)) {
	        if ((lastStopActionAtID == 1 || lastStopActionAtID == 0) && selection!=null) {
				selection.normalize();
				// get rectangle of visible part
				final Boundary vr = VisualOperations.computeVisibleRegion(this);
				// Visible region 800x600 and selection 200x100 give sx=4 and sy=6. The smaller
				// factor, 4, keeps the whole box in view. A zero-width box makes sx infinite, so
				// sy wins; if both are zero, the result clamps to 10.
				final double sx=(double)vr.getWidth()/selection.getWidth();
				final double sy=(double)vr.getHeight()/selection.getHeight();	
				double scale=Math.min(sx,sy);
				final double scaleX = scale * getScaleX();
				final double scaleY = scale * getScaleY();
				// The resulting scale is clamped to the range 0.01 to 10 on each axis.
				final double scaleX1 = Math.min(10.0, scaleX);
				final double scaleY1 = Math.min(10.0, scaleY);
				final double scaleX2 = Math.max(0.01, scaleX1);
				final double scaleY2 = Math.max(0.01, scaleY1);
				setScaleX(scaleX2);
				setScaleY(scaleY2);
		
				VisualOperations.translateViewportAroundCenter(this,
						selection.getCenterX(), selection.getCenterY());
				
				
			}
			compositeView.setSelection(selectedObjects);

	        
		} else 
			
		if (this.isModeEnabled(1024)) {
			// get location
			final Coordinate location = info.getLocation();
			final int [] coords_ = location.components;

			// remove the indicator
			if (this.indicatorActive) {
				this.removeIndicator(this.indicatedVisualEdge.getComposite());
				this.removeIndicator(this.indicatedComposite);
				this.removeIndicator(this.indicatedCompositeSecond);
				
				// update active indication stuff
				this.indicatorActive = false;
			}
			
			if (this.hierarchyPath != null && !this.hierarchyPath.isEmpty() &&
					(this.hierarchyPath.getLastPathComposite() instanceof VisualNodeComposite ||
							this.hierarchyPath.getLastPathComposite() instanceof VisualSubgraphComposite)) {
			
				// get composite at cursor location
				CompositeHierarchyPath destHierarchyPath = null;
				
				// Look into anchor
				final VisualPort destPorts[] = interaction.highlightPorts(indicatedVisualEdge.getComposite(),
						VisualGraphOperations.findSnapToPortDistance(indicatedVisualEdge, this));
				if (destPorts != null && destPorts.length > 1 && destPorts[1] != null) {
					destHierarchyPath = 
						CompositeHierarchyUtilities.getCompositeHierarchyFor(destPorts[1].getVisualNode().getComposite());
				}
				
				if (destHierarchyPath != null) {
					final BaseCompositeContainer[] containers = destHierarchyPath
							.getBaseCompositeContainerArray();
					for (int i = 0; i < containers.length; i++) {
						if (containers[i] instanceof CompositeGroup) {
							int foldState = ((CompositeGroup) containers[i])
									.getFoldState();
							if (foldState != 2) {
								destHierarchyPath = null;
								break;
							}
						}
					}
				}

				// deal appropriately with the edge and context menu and all that
				if (destHierarchyPath != null && !destHierarchyPath.isEmpty()) {
					//retrieve src and dest node
					VisualNode srcVisualNode = null;
					VisualNode tgtVisualNode = null;
					if (this.hierarchyPath.getLastPathComposite() != null) {
						srcVisualNode = this.hierarchyPath.getLastPathComposite() instanceof VisualNodeComposite?
								((VisualNodeComposite) this.hierarchyPath.getLastPathComposite()).getVisualNode():
								((VisualSubgraphComposite) this.hierarchyPath.getLastPathComposite()).getVisualSubgraph();
					}
					if (destHierarchyPath.getLastPathComposite() != null) {
						tgtVisualNode = destHierarchyPath.getLastPathComposite() instanceof VisualNodeComposite?
								((VisualNodeComposite) destHierarchyPath.getLastPathComposite()).getVisualNode():
								((VisualSubgraphComposite) destHierarchyPath.getLastPathComposite()).getVisualSubgraph();
					}
					
					// create an edge
					VisualEdge vedge = null;
					
					// Short-circuit order matters here. The edge is created only when the source
					// has an output port and the target an input port. It is still created when
					// layoutController is null; only the layout kick is skipped then.
					if (VisualNodeUtil.getOutputPorts(srcVisualNode) > 0 && 
							VisualNodeUtil.getInputPorts(tgtVisualNode) > 0 && 
							(vedge = DefaultVisualGraphOperations.createVisualEdgeBetweenNodes(this, srcVisualNode, tgtVisualNode, 
									destPorts[0], destPorts[1], defaultEdgeStyle, defaultEdgeGeometry)) != null &&
							// "kick" the layouter to make a first try!
							layoutController != null) {
						boolean bb= vedge.getParentContainer() == this;
						if (bb) {
							// With an edge layout context of "none", the edge gets initial
							// coordinates instead. Otherwise dynamic edge layout is forced on for
							// one pass and then restored. Events are re-enabled only if they were
							// on before.
							if(!layoutController.getEdgeLayoutContext().equalsIgnoreCase("none")) {
								final boolean enabled=layoutController.areAttributableEventsEnabled();
								layoutController.disableAttributableEvents();
								try {
									final boolean enableDynamicEdgeLayout=layoutController.isDynamicEdgeLayoutEnabled();
									layoutController.enableDynamicEdgeLayout(true);
									layoutController.applyDynamic();
									layoutController.enableDynamicEdgeLayout(enableDynamicEdgeLayout);
								} finally {
									if(enabled) {
										layoutController.enableAttributableEvents();
									}
								}
							} else {
                                VisualEdgeUtil.setInitialCoordinates(vedge);
                            }
						} else {
							// An edge not owned by this graph is taken to belong to a
							// VisualSubgraph. A null layout context there counts as not "none".
							final VisualSubgraph subgraph = (VisualSubgraph) vedge.getParentContainer();
							if(subgraph!=null && (subgraph.getEdgeLayoutContext()==null || 
								(!subgraph.getEdgeLayoutContext().equalsIgnoreCase("none")))) {
								final boolean enabled=layoutController.areAttributableEventsEnabled();
								layoutController.disableAttributableEvents();
								try {
									final boolean enableDynamicEdgeLayout=layoutController.isDynamicEdgeLayoutEnabled();
									layoutController.enableDynamicEdgeLayout(true);
									layoutController.applyDynamic();
									layoutController.enableDynamicEdgeLayout(enableDynamicEdgeLayout);
								} finally {
									if(enabled) {
										layoutController.enableAttributableEvents();
									}
								}
							} else {
                                VisualEdgeUtil.setInitialCoordinates(vedge);
                            }
						}
					}
					
					// Selection happens under mode 1, which is always disabled again afterwards.
					// This matches startActionAt, which disabled mode 1 for connecting.
					enableMode(1);
					try {
						// if enabled...
						if (vedge != null && isSelectPastedElements()) vedge.getBaseComposite().setSelected(true);
					} finally {
						disableMode(1);
					}
				}
				// Cleared so the next connecting interaction starts without a source.
				this.hierarchyPath = null;
			}
		}
		interaction.cleanup(lastStopActionAtID);
		
		return lastStopActionAtID;
	}
	
	/**
	 * @see com.fensanix.composite.CompositeView#postAction(InteractionInfo)
	 */
	public int postAction(InteractionInfo info) {
		final int ret = compositeView.postAction(info);
		InteractionUtil.resetAllVisualEdges(this);
		journalPostIgnoreLayoutChanges();
		
		// The layout controller state captured at start is restored before any layout runs.
		if (this.layoutController != null && this.interactionLCStartInfo != null) {
			interactionLCStartInfo.reapply(this.layoutController);
		}
		this.automaticLayoutDisabled = false;

		// Results 0 and 1 skip layout. A layout journal entry is written only if dynamic edge or
		// node layout is enabled.
		if (lastStopActionAtID != 0 && lastStopActionAtID != 1) {
			if (layoutController != null && interactionLCStartInfo != null 
					&& ( layoutController.isDynamicEdgeLayoutEnabled() 
							|| layoutController.isDynamicNodeLayoutEnabled())) {
				journalPreLayout(interactionLCStartInfo.slInfo);
			}
			performLayout();
			fireLayout();
		}
		if (this.layoutController != null && this.interactionLCStartInfo != null) {
			// The start info is dropped only when a layout controller exists.
			this.interactionLCStartInfo = null;
		}

		if (this.isModeEnabled(2048)) {
			disableMode(2048);
		} else if (copiedHierarchy != null && copiedHierarchy.size() > 0) {
			// items were copied during the interaction, signal the end of pasting
			ClipboardUtil.firePasteEnd(this,null);
		}
        //	journal instrumentation and cleanup for next interaction
        journalPostAction(CompositeHierarchyUtilities.buildCollectionFromHierarchy(
                compositeView.getSelectionHierarchy(1)));
        // Rollback, copied items and undo verification are handled after the journal entry,
        // leaving no copy state for the next interaction.
        applyPendingRollback();
		copiedHierarchy = null;
		interaction.itemsCopiedOnMove = null;
        if (undolistenerVisualGraph!=null) undolistenerVisualGraph.verify();
        
		return ret;
	}

	/**
	 * @see VisualGraphView#postDropVisualNode(VisualNode)
	 */
	public void postDropVisualNode(VisualNode vn) {
		// The rule is passed back through setRule only when a rule registry exists.
		if (getRuleRegistry() != null) {
			vn.setRule(vn.getRule());
		}
		// The node is recorded before the interaction handler processes the drop.
		interaction.droppedVN.add(vn);
		interaction.postDropVisualNode(vn);
	}

	/**
	 * @see com.fensanix.graph.view.VisualGraph#getDefaultEdgeGeometry()
	 */
	public String getDefaultEdgeGeometry() {
		return defaultEdgeGeometry;
	}
	
	/**
	 * 
	 * @param geom
	 */
	public void setDefaultEdgeGeometry(final String geom) {
		this.defaultEdgeGeometry = geom;
	}
	
	/**
	 * @see com.fensanix.graph.view.VisualGraph#getDefaultEdgeStyle()
	 */
	public String getDefaultEdgeStyle() {
		return defaultEdgeStyle;
	}
	
	/**
	 * 
	 * @param style
	 */
	public void setDefaultEdgeStyle(final String style) {
		this.defaultEdgeStyle = style;
	}
	
	private CompositeHierarchy copiedHierarchy;
	
}
