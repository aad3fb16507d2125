package com.fensanix.graph.layout.controller;

import com.fensanix.composite.CompositeGroup;
import com.fensanix.composite.coordinate.CoordinateSystem;
import com.fensanix.generic.attribute.AttributableOnSet;
import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeCollection;
import com.fensanix.generic.attribute.AttributeException;
import com.fensanix.generic.attribute.AttributeFactory;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalAttributeException;
import com.fensanix.generic.attribute.IllegalNameException;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.attribute.event.AttributableOnSetEvent;
import com.fensanix.generic.attribute.event.AttributableOnSetEventMultiplexer;
import com.fensanix.generic.attribute.event.AttributableOnSetListener;
import com.fensanix.generic.attribute.meta.AttributeType;
import com.fensanix.generic.constraint.Constraint;
import com.fensanix.generic.constraint.ConstraintParser;
import com.fensanix.generic.constraint.ConstraintParserException;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.util.AttributeOperations;
import com.fensanix.generic.util.CombinedCollection;
import com.fensanix.generic.util.Debug;
import com.fensanix.generic.util.DebugTraceUtilities;
import com.fensanix.generic.util.DefaultObservable;
import com.fensanix.generic.util.Observable;
import com.fensanix.generic.util.Observer;
import com.fensanix.generic.util.ProgressListener;
import com.fensanix.graph.layout.EdgeLayout;
import com.fensanix.graph.layout.GraphLayoutService;
import com.fensanix.graph.layout.LayoutService;
import com.fensanix.graph.layout.LayoutableEdge;
import com.fensanix.graph.layout.NodeLayout;
import com.fensanix.graph.view.VisualEdge;
import com.fensanix.graph.view.VisualGraph;
import com.fensanix.graph.view.VisualGraphObject;
import com.fensanix.graph.view.VisualGraphObjectContainer;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualGraphVisitor;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.VisualSubgraph;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *         <p/>
 *         aus dem graph : graph - layout - controller
 *         <p/>
 *         Ein LayoutController stellt die Schnittstelle, um einen Layouter auf einen
 *         Graphen anzuwenden dar.
 *         <p/>
 *         Kann optional konfiguriert werden, die Attributfenster werden dazu verwendet,
 *         um zwischen der grafischen Oberflaeche und dem Layouter zu uebersetzen.
 */
public abstract class LayoutController implements AttributableOnSet {

   /**
    * Attribut: Layout whole graph
    */
   public static final String WHOLE_GRAPH = "Whole graph";
   /**
    * Attribut: Layout selected groups
    */
   public static final String SELECTED_GROUPS = "Selected groups";

   /**
    * Attribut: Animation time
    */
   public static final String ANIMATION_TIME = "Animation time";
   /**
    * Attribut: Enable animation
    */
   public static final String ENABLE_ANIMATION = "Enable animation";
   /**
    * Attribut layout domain
    */
   public static final String LAYOUT_DOMAIN = "Layout domain";
   /**
    * Attribut: Port reassignment depending on layout direction
    */
   public static final String DEPENDING_ON_LAYOUT_DIRECTION = "Depending on layout direction";
   /**
    * Attribut: Dynamic port reassignment
    */
   public static final String DYNAMIC_PORT_REASSIGNMENT = "Dynamic port reassignment";
   /**
    * Attribut: Relayout edges on change
    */
   public static final String RELAYOUT_EDGES_ON_CHANGE = "Relayout edges on change";
   /**
    * Attribut: Relayout nodes on change
    */
   public static final String RELAYOUT_NODES_ON_CHANGE = "Relayout nodes on change";
   /**
    * Attribut: Ignore unconnected nodes
    */
   public static final String IGNORE_UNCONNECTED_NODES = "Ignore unconnected nodes";
   /**
    * Attribut pfad: Other options
    */
   public static final String OTHER_OPTIONS = "Others";
   /**
    * Attribut pfad: Edges
    */
   public static final String EDGE_OPTIONS = "Edges";
   /**
    * Attribut pfad: Nodes
    */
   public static final String NODE_OPTIONS = "Nodes";

   /**
    * Attributname globale einstellungen
    */
   public static final String ATTRIBUTENAME_GLOBAL_SETTINGS = "Common options";
   /**
    * Attributname node layout
    */
   public static final String ATTRIBUTENAME_NODE_LAYOUT = NODE_OPTIONS;
   /**
    * Attributname edge layout
    */
   public static final String ATTRIBUTENAME_EDGE_LAYOUT = EDGE_OPTIONS;
   /**
    * Attributname layout context
    */
   public static final String ATTRIBUTENAME_LAYOUT_CONTEXT = "layout context";
   /**
    * Attributname layout setting
    */
   public static final String ATTRIBUTENAME_LAYOUT_SETTING = "Setting";

   /**
    * Der Layoutdomain Typ.
    */
   public static final String LAYOUTDOMAIN_USED = "layoutDomain";
   /**
    * Was gelayoutet werden soll
    */
   public static final String LAYOUTDOMAIN_WHOLE = "All";
   /**
    * Was gelayoutet werden soll
    */
   public static final String LAYOUTDOMAIN_SELECTION = "Selected groups";
   /**
    * Dynamisches Node layout soll durch das Atributfenster angewendet werden.
    */
   public static final String DYNAMICNODELAYOUT = "dynamicNodeLayout";
   /**
    * Dynamisches Edge Layout soll durch das Atributfenster angewendet werden.
    */
   public static final String DYNAMICEDGELAYOUT = "dynamicEdgeLayout";
   /**
    * Animation soll durch das Atributfenster angewendet werden.
    */
   public static final String ANIMATIONENABLED = "AnimationEnabled";

   /**
    * Animationsdauer soll durch das Atributfenster angewendet werden.
    */
   public static final String ANIMATIONDURATION = "AnimationDuration";
   /**
    * Node layout Context soll durch das Atributfenster angewendet werden.
    */
   public static final String DEFAULTNODELAYOUTCONTEXT = "DefaultNodeLayoutContext";
   /**
    * Edge Layout Context soll durch das Atributfenster angewendet werden.
    */
   public static final String DEFAULTEDGELAYOUTCONTEXT = "DefaultEdgeLayoutContext";

   /**
    * Teil der globalen eigenschaften
    */
   public static final String GLOBAL_CONFIGURATION = "GlobalProperties";
   /**
    * Aktueller Status
    */
   protected int state = INACTIVE;
   /**
    * Zustand: inaktiv
    */
   public static final int INACTIVE = 1 << 0;
   /**
    * Zustand: aktiv
    */
   public static final int ACTIVE = 1 << 1;
   /**
    * Zustand: Active NodeLayout
    */
   public static final int ACTIVE_NODELAYOUT = 1 << 2;
   /**
    * Zustand: Active EdgeAlgo
    */
   public static final int ACTIVE_EDGELAYOUT = 1 << 3;
   /**
    * Zustand: Dynamisches Layout
    */
   public static final int DYNAMIC = 1 << 4;
   /**
    * Layout domain wert.
    */
   protected int layoutDomain = 0;
   /**
    * Alle Gruppen werden gelayoutet.
    */
   public static final int LAYOUTDOMAIN_ALL = 0;
   /**
    * Selektierte Gruppen werden gelayoutet.
    */
   public static final int LAYOUTDOMAIN_CONSIDER_SELECTED_GROUPS = 1;

   /**
    * Layoutservice.
    */
   private LayoutService layoutService;
   /**
    * Observable, das ueber abgeschlossene Layouts informiert.
    */
   protected Observable observable;
   /**
    * View, die gelayoutet werden soll.
    */
   protected VisualGraphView visualGraphView;
   /**
    * Container, auf den das Layout angewendet wird.
    */
   protected VisualGraphObjectContainer visualGraphObjectContainer;
   /**
    * Zugehoeriger Layoutcontext fuer Knoten.
    */
   protected String nodeLayoutContext;
   /**
    * Zugehoeriger Layoutcontext fuer Kanten.
    */
   protected String edgeLayoutContext;
   /**
    * String, der eventuelle Fehler charakterisiert.
    */
   protected String strErrorMessage = "";
   /**
    * Flag fuer dynamisches Node Layout.
    */
   protected boolean dynamicNodeLayout = false;
   /**
    * Flag fuer dynamisches Edge Layout.
    */
   protected boolean dynamicEdgeLayout = true;
   /**
    * Zeitdauer einer Animation in ms.
    */
   protected int animationDuration;
   /**
    * Schalter, ob Layoutanimation durchgefuehrt werden soll.
    */
   protected boolean animation;

   /**
    * Animatoren, die genutzt werden, um die Animation zu erzeugen.
    */
   private ArrayList animators;

   /**
    * Temporaere Instaz eines visitors, zum Abarbeiten der Layouthierarchie.
    */
   private SubgraphLayoutSubgraphsVisitor subgraphsVisitor;

   /**
    * Temporaere Instanz eines Visitors, um alle Edges in der Layouthierarchie zu
    * bearbeiten.
    */
   private SubgraphLayoutEdgesVisitor edgesVisitor;

   /**
    * Flag ob gerade geladen wird.
    */
   private boolean loading;

   /**
    * Enable or disable all events fired by this instance.
    */
   private boolean attributableEventsEnabled;

   /**
    * Listener for attributable events.
    */
   private AttributableOnSetListener attributableListener = null;

   /**
    * Previous layout attributes of the nodes.
    */
   private Map previousNodeLayoutAttributes;

   /**
    * Maps each node to its node layout context from before a setNodeLayoutContext call. In the
    * selected-groups domain only selected nodes are stored. The map is non-null only while that
    * call runs.
    */
   private Map previousNodeLayoutContexts;

   /**
    * Previous layout attributes of the edges.
    */
   private Map previousEdgeLayoutAttributes;

   /**
    * Maps each node to its edge layout context, saved the same way by setEdgeLayoutContext and
    * cleared when that call ends.
    */
   private Map previousEdgeLayoutContexts;


   // -----------------------------------------------------------------------------------

   {
      // Runs before either constructor body, so events are enabled and no previous-state maps
      // exist from the start.
      attributableEventsEnabled = true;
      previousNodeLayoutAttributes = null;
      previousEdgeLayoutAttributes = null;
      previousNodeLayoutContexts = null;
      previousEdgeLayoutContexts = null;
   }


   /**
    * InitMethode.
    */
   protected LayoutController() {
      // init() runs inside the constructor, before the subclass's field initializers have run, so
      // a subclass init() must not depend on its own initialized fields.
      this(true);
   }


   /**
    * Passing false skips init() here; setLayoutService also runs init().
    */
   public LayoutController(boolean init) {
      observable = new DefaultObservable();
      // default layout service
      layoutService = new GraphLayoutService();
      if (init) {
         init();
      }
   }


   /**
    * Copy constructor.
    *
    * @param original
    * @param vgoc
    */
   protected LayoutController(LayoutController original, VisualGraphObjectContainer vgoc) {
      // this() runs init() first. The copied fields below can be set again by setConfiguration,
      // which reads the original's global settings from its configuration.
      this();
      nodeLayoutContext = original.nodeLayoutContext;
      edgeLayoutContext = original.edgeLayoutContext;
      // This also sets visualGraphView when vgoc is a view.
      setVisualGraphObjectContainer(vgoc);
      layoutDomain = original.layoutDomain;
      dynamicEdgeLayout = original.isDynamicEdgeLayoutEnabled();
      dynamicNodeLayout = original.isDynamicNodeLayoutEnabled();
      animationDuration = original.animationDuration;
      animation = original.animation;
      setConfiguration(original.getConfiguration(null));
   }


   /**
    * Get current state
    *
    * @return int
    */
   public int getState() {
      return state;
   }

   /**
    * Set the layout service.
    *
    * @param service
    */
   protected final void setLayoutService(LayoutService service) {
      this.layoutService = service;
      // init() runs again for the new service.
      init();
   }


   /**
    * Returns the layout service.
    *
    * @return
    */
   public final LayoutService getLayoutService() {
      return layoutService;
   }


   /**
    * Initialisiert den LayoutContext.
    */
   protected abstract void init();


   /**
    * Gibt den aktuell gesetzten LayoutContext zurueck
    *
    * @return String
    */
   public final String getLayoutContext() {
      return getNodeLayoutContext();
   }


   /**
    * SetterMethode: LayoutContext.
    *
    * @param sCurrentLayoutContext
    */
   public void setLayoutContext(String sCurrentLayoutContext) {
      setNodeLayoutContext(sCurrentLayoutContext);
   }


   /**
    * GetterMethode.
    *
    * @return VisualGraphObjectContainer
    */
   public VisualGraphObjectContainer getVisualGraphObjectContainer() {
      return visualGraphObjectContainer;
   }


   /**
    * Setter-Methode.
    *
    * @param vgoc ein VisualGraphObjectContainer Objekt
    */
   public void setVisualGraphObjectContainer(VisualGraphObjectContainer vgoc) {
      visualGraphObjectContainer = vgoc;
      // visualGraphView is set only for a VisualGraphView. Journaling and the undo/redo check in
      // applyDynamic do nothing without it.
      if (visualGraphObjectContainer instanceof VisualGraphView) {
         visualGraphView = (VisualGraphView) visualGraphObjectContainer;
      } else {
         visualGraphView = null;
      }
   }


   /**
    * Das Layout wird rekursiv auf alle enthaltenen Subgraphen angewandt, was bei diesem
    * Layoutcontroller standardmaessig der Fall ist
    *
    * @return boolean
    */
   protected final boolean isRecursive() {
      return true;
   }


   /**
    * Layoutet ein VisualGraphObjectContainer Objekt.
    *
    * @return boolean
    */
   public boolean apply() {
      return apply(true);
   }


   /**
    * Layouting - journaling depending on flag.
    */
   protected boolean apply(boolean useJournal) {
      // Schreibsperre
      int last_state = state;
      // The flags are ORed onto the saved state, and the saved value is put back afterwards, so
      // nested runs such as apply() inside applyDynamic() return to the caller's state. INACTIVE
      // is not cleared, so a run from the idle state holds 1|2|4 = 7 until it ends.
      state |= ACTIVE;
      state |= ACTIVE_NODELAYOUT;
      recordAnimationStart();
      strErrorMessage = "";
      // A full reset of the service happens only for whole-graph layouts; in the selected-groups
      // domain the service keeps its previous state.
      if (layoutDomain == LAYOUTDOMAIN_ALL) {
         layoutService.init();
      }
      if (useJournal) {
         journalStartLayout();
      }
      layoutService.onBeginLayout();
      // Layout durchfuehren
      visitLayoutSubgraphs();
      onBeginLayout();
      // #section - dynamic layouting
      if (dynamicNodeLayout == false && layoutDomain != LAYOUTDOMAIN_ALL
            && hasSelectedSubgraph(visualGraphObjectContainer)) {
         applyEdgeLayout(false);
      } else {
         layoutService.layout(visualGraphObjectContainer,
               nodeLayoutContext, edgeLayoutContext);
      }
      // #endsection - dynamic layouting
      onEndLayout();
      layoutService.onEndLayout();
      playAnimation();
      if (useJournal) {
         journalStopLayout();
      }
      // Schreibsperre wieder aufheben
      state = last_state;
      // notify all observers
      setChanged(new LayoutObserverPostLayoutInfo(this, 1));
      // record the error message in case there was an error
      if (layoutService.error()) {
         addErrorMessage(layoutService.getErrorMessage());
      }
      // Success means no message was collected during this run, including the per-group messages
      // added by onLayoutSubgraph. The message was reset at the start of the run.
      if (strErrorMessage.length() == 0) {
         return true;
      } else {
         return false;
      }
   }


   public boolean apply(List graphObjects, String nodeContext, String edgeContext) {
      return apply(graphObjects, nodeContext, edgeContext, true);
   }


   protected boolean apply(List graphObjects, String nodeContext, String edgeContext, boolean useJournal) {
      // Schreibsperre
      int last_state = state;
      state |= ACTIVE;
      state |= ACTIVE_NODELAYOUT;
      recordAnimationStart();
      strErrorMessage = "";
      // This variant always resets the service, whatever the layout domain, and lays out the given
      // objects without the subgraph visitor pass.
      layoutService.init();
      if (useJournal) {
         journalStartLayout();
      }
      layoutService.onBeginLayout();
      onBeginLayout();
      layoutService.layout(graphObjects, nodeContext, edgeContext);
      onEndLayout();
      layoutService.onEndLayout();
      playAnimation();
      if (useJournal) {
         journalStopLayout();
      }
      // Schreibsperre wieder aufheben
      state = last_state;
      // notify all observers
      setChanged(new LayoutObserverPostLayoutInfo(this, 1));
      // record the error message in case there was an error
      if (layoutService.error()) {
         addErrorMessage(layoutService.getErrorMessage());
      }
      if (strErrorMessage.length() == 0) {
         return true;
      } else {
         return false;
      }
   }


   /**
    * Layouter mit neuem zugewiesenem Layoutcontext anwenden.
    *
    * @param sLayoutContext siehe setLayoutContext(String sLayoutContext)
    * @return boolean
    */
   public boolean apply(String sLayoutContext) {
      // An unknown context keeps the error setNodeLayoutContext recorded and lays out nothing.
      setNodeLayoutContext(sLayoutContext);
      return layoutService.isValidLayoutContext(sLayoutContext) && apply();
   }


   /**
    * Kantenname spezifisches Layout.
    *
    * @return boolean
    */
   public final boolean applyEdgeLayout() {
      return applyEdgeLayout(true);
   }


   /**
    * Internal method for applying edge layout.
    *
    * @param useJournal
    * @return boolean
    */
   protected final boolean applyEdgeLayout(boolean useJournal) {
      int last_state = state;
      state |= ACTIVE;
      // An edge-only pass sets ACTIVE_EDGELAYOUT instead of ACTIVE_NODELAYOUT. It records no
      // animation and neither resets nor extends the error message.
      state |= ACTIVE_EDGELAYOUT;
      if (useJournal) {
         journalStartLayout();
      }
      // notify edge layouter
      layoutService.onBeginLayout();
      // layout graph
      visitEdgeSubgraphs();
      onBeginLayout();
      boolean result = layoutService.layoutEdges(visualGraphObjectContainer,
            edgeLayoutContext, nodeLayoutContext);
      onEndLayout();
      layoutService.onEndLayout();
      if (useJournal) {
         journalStopLayout();
      }
      // Schreibsperre wieder aufheben
      state = last_state;
      setChanged(new LayoutObserverPostLayoutInfo(this, 0));
      return result;
   }


   private VisualSubgraph[] selectedSubgraphs(VisualGraphObjectContainer vgoc) {
      ArrayList collector = new ArrayList();
      addSelectedSubgraphs(vgoc, collector);
      return (VisualSubgraph[]) collector.toArray(new VisualSubgraph[0]);
   }


   private void addSelectedSubgraphs(VisualGraphObjectContainer vgoc, ArrayList collector) {
      if (vgoc == null) {
         return;
      }
      // Nested groups are searched even under unselected groups, and a selected group is added
      // before its selected descendants.
      Iterator it = vgoc.getVisualNodes();
      while (it.hasNext()) {
         VisualNode node = null;
         if ((node = (VisualNode) it.next()) instanceof VisualSubgraph) {
            if (node.getComposite().isSelected()) {
               collector.add(node);
            }
            addSelectedSubgraphs((VisualSubgraph) node, collector);
         }
      }
   }


   private boolean hasSelectedSubgraph(VisualGraphObjectContainer vgoc) {
      if (vgoc == null) {
         return false;
      }
      // Same traversal as addSelectedSubgraphs, but it stops at the first hit. A null container
      // counts as having no selection.
      Iterator it = vgoc.getVisualNodes();
      while (it.hasNext()) {
         VisualNode node = null;
         if ((node = (VisualNode) it.next()) instanceof VisualSubgraph) {
            if (node.getComposite().isSelected()) {
               return true;
            }
            if (hasSelectedSubgraph((VisualSubgraph) node)) {
               return true;
            }
         }
      }
      return false;
   }


   /**
    * Fuegt einen neuen Fehlerbericht hinzu.
    */
   protected final void addErrorMessage(String message) {
      // Messages accumulate, and each one is followed by a newline and a tab. Adding "a" and then
      // "b" gives a, newline, tab, b, newline, tab. error() reports true as soon as the text is
      // not empty.
      strErrorMessage = strErrorMessage + message + "\n\t";
   }


   public abstract LayoutController deepCopy(VisualGraphObjectContainer vgoc);


   /**
    * Callback : notfies the layout contoller about the layouting process to
    * be started. Note that events may be fired by this method and these
    * events will be collected when programmatically journaling.
    */
   protected void onBeginLayout() {
      // Defaults are applied only to the top-level nodes and edges, using the global node context
      // field rather than getNodeLayoutContext(). Subgraphs get their defaults in
      // onBeginVisualSubgraphLayout.
      applyDefaultLayoutAttributes(nodeLayoutContext, getVisualGraphObjectContainer(), false);
   }


   /**
    * Notifies the layout controler about the finished layout function.
    */
   protected void onEndLayout() {
      // nothing
   }


   /**
    * Journal all items that are involved in layout.
    */
   protected final void journalStartLayout() {
      // Journaling happens only when the container is a VisualGraphView; for any other container
      // both brackets do nothing.
      if (visualGraphView != null) {
         // collect all nodes
         List allObjects = new ArrayList(256);
         visualGraphView.visitSubgraphs(new VisualGraphVisitor() {
            private final List collected = allObjects;


            public int getOrder() {
               return 1;
            }


            public void visit(VisualSubgraph vsg, VisualGraph vg, VisualGraph parent, int depth) {
               collected.addAll(vsg.getVisualNodesCollection());
            }
         });
         // The list is collected in this order: nodes of every subgraph, then top-level nodes,
         // then subgraph edges, then top-level edges. journalStopLayout rebuilds it, so the post
         // call covers the objects present after the layout.
         allObjects.addAll(visualGraphView.getVisualNodesCollection());
         // collect all edges
         visualGraphView.visitSubgraphs(new VisualGraphVisitor() {
            private final List collected = allObjects;


            public int getOrder() {
               return 1;
            }


            public void visit(VisualSubgraph vsg, VisualGraph vg, VisualGraph parent, int depth) {
               collected.addAll(vsg.getVisualEdgesCollection());
            }
         });
         allObjects.addAll(visualGraphView.getVisualEdgesCollection());
         // notify undo handler and so on
         visualGraphView.journalPreAction();
         visualGraphView.journalPreLayout(allObjects);
         visualGraphView.journalPreIgnoreCompositeChanges_CL();
         visualGraphView.journalPreIgnoreCompositeChanges_CG();
      }
   }


   /**
    * Journal all items that are involved in layout.
    */
   protected final void journalStopLayout() {
      if (visualGraphView != null) {
         // collect all nodes
         List allObjects = new ArrayList(256);
         visualGraphView.visitSubgraphs(new VisualGraphVisitor() {
            private final List collected = allObjects;


            public int getOrder() {
               return 1;
            }


            public void visit(VisualSubgraph vsg, VisualGraph vg, VisualGraph parent, int depth) {
               collected.addAll(vsg.getVisualNodesCollection());
            }
         });
         allObjects.addAll(visualGraphView.getVisualNodesCollection());
         // collect all edges
         visualGraphView.visitSubgraphs(new VisualGraphVisitor() {
            private final List collected = allObjects;


            public int getOrder() {
               return 1;
            }


            public void visit(VisualSubgraph vsg, VisualGraph vg, VisualGraph parent, int depth) {
               collected.addAll(vsg.getVisualEdgesCollection());
            }
         });
         allObjects.addAll(visualGraphView.getVisualEdgesCollection());
         // notify undo handler and so on
         visualGraphView.journalPostIgnoreCompositeChanges_CG();
         visualGraphView.journalPostIgnoreCompositeChanges_CL();
         visualGraphView.journalPostLayout(allObjects);
         visualGraphView.journalPostAction();
      }
   }


   private final void journalPreIgnoreChanges() {
      if (visualGraphView != null) {
         visualGraphView.journalPreIgnoreCompositeChanges();
      }
   }


   private final void journalPostIgnoreChanges() {
      if (visualGraphView != null) {
         visualGraphView.journalPostIgnoreCompositeChanges();
      }
   }


   /**
    * Propagates the layout context to all the nodes in a model
    */
   private final void propagateLayoutContext(VisualGraphObjectContainer container,
         String context, boolean isNodeLayout,
         boolean resetNodeAttributes) {
      if (container == null) {
         return;
      }
      Iterator it = container.getVisualNodes();
      while (it.hasNext()) {
         VisualNode vn = (VisualNode) it.next();
         // In the selected-groups domain only selected nodes get the context, but the recursion
         // below still enters every subgraph, so a selected group nested in an unselected one is
         // still reached.
         if (layoutDomain == LAYOUTDOMAIN_ALL
               || vn.getComposite().isSelected()) {
            // propagate the node layout context
            if (isNodeLayout) {
               vn.setNodeLayoutContext(context);
            } else {
               vn.setEdgeLayoutContext(context);
            }
         }
         // ... and visit subgraphs, (recursion)
         if (vn instanceof VisualSubgraph) {
            // reset the node layout attributes
            if (isNodeLayout
                  && (layoutDomain == LAYOUTDOMAIN_ALL
                  || vn.getComposite().isSelected())) {
               // Defaults are reapplied only for node contexts and only on subgraphs in scope;
               // edge contexts leave the attributes alone.
               applyDefaultLayoutAttributes(context,
                     (VisualSubgraph) vn, resetNodeAttributes);
            }
            // Nested calls always receive false for resetNodeAttributes.
            propagateLayoutContext((VisualSubgraph) vn, context,
                  isNodeLayout, false);
         }
      }
   }


   /**
    * Tracks the begin and end of a loading operation. The latter avoids firing of event
    * while loading is in progress.
    */
   public void onBeginLoading() {
      loading = true;
   }


   /**
    * Tracks the begin and end of a loading operation. The latter avoids firing of event
    * while loading is in progress. Refreshes the layout attributes afterwards.
    */
   public void onEndLoading() {
      // Cleared first, because applyDefaultAttributes returns early while loading is set.
      loading = false;
      // needs to be refreshed if no valid contexts were present already.
      refreshLayoutAttributes();
   }


   private void refreshLayoutAttributes() {
      applyDefaultAttributes(getNodeLayoutContext(),
            getEdgeLayoutContext(), getVisualGraphObjectContainer());
      // layout attributes are also contained in subgraphs
      refreshSubgraphAttributes(getVisualGraphObjectContainer());
   }


   private final void refreshSubgraphAttributes(VisualGraphObjectContainer container) {
      if (container == null) {
         return;
      }
      Iterator it = container.getVisualNodes();
      while (it.hasNext()) {
         VisualNode vn = null;
         if ((vn = (VisualNode) it.next()) instanceof VisualSubgraph) {
            // Each group gets the defaults of its own contexts, not the global ones.
            applyDefaultAttributes(vn.getNodeLayoutContext(),
                  vn.getEdgeLayoutContext(), (VisualSubgraph) vn);
            // visit subgraphs recursively
            refreshSubgraphAttributes((VisualSubgraph) vn);
         }
      }
   }


   /**
    * Applies the layout context default attributes to all nodes in the graph and all edges
    * that are connected to a node unless a layout setting already exists for this node/edge
    * and the appropriate layout context.
    *
    * @param context             Context whose default attributes shall be applied.
    * @param vgoc                Container containing the nodes and edges the attributes shall be
    *                            applied to.
    */
   private void applyDefaultAttributes(String context,
         String contextEdge, VisualGraphObjectContainer vgoc) {
      // Skipped while loading. Every visual graph object is handled: VisualEdge instances get the
      // edge defaults, and everything else is treated as a node.
      if (vgoc == null || loading) {
         return;
      }
      // Any of the caught exceptions ends the loop, so objects after the failing one keep their
      // old attributes.
      try {
         // layout context must exist and have attributes
         AttributeSet nodeDefaultLayoutAttributes =
               getNodeDefaultLayoutAttributes(context);
         // Edge defaults are the node engine's edge template; an edge context has no node engine.
         AttributeSet edgeDefaultLayoutAttributes =
               getEdgeDefaultLayoutAttributes(context);
         AttributeFactory fac = AttributeFactory.newInstance();
         // for each node
         for (Iterator it = vgoc.getVisualGraphObjects(); it.hasNext(); ) {
            // apply default attributes if and only if there is no
            // alternative defined
            VisualGraphObject vgo = (VisualGraphObject) it.next();
            boolean isNode = !(vgo instanceof VisualEdge);
            // depending on whether the node/edge layout context is active
            AttributeSet defaultAttributeSet = (isNode ? nodeDefaultLayoutAttributes
                  : edgeDefaultLayoutAttributes);
            // ensure that the attribute refers to the same attributeset
            // content.
            AttributeSet attSet = vgo.getLayoutAttributeSet();
            if (!sameAttributes(attSet, defaultAttributeSet)) {
               if (defaultAttributeSet != null) {
                  // work on a copy of the default attribute set
                  defaultAttributeSet = (AttributeSet) ((AttributeCollection) defaultAttributeSet).clone();
               }
               Attribute coordsAtt = null;
               // An edge's existing preferredCoords value is carried into the new set, but only
               // with a GraphLayoutService. The update below then overlays the object's remaining
               // non-null values.
               if (attSet != null
                     && (coordsAtt = attSet.get("preferredCoords")) != null
                     && isNode == false
                     && this.layoutService instanceof GraphLayoutService) {
                  if (defaultAttributeSet == null) {
                     defaultAttributeSet = fac.newAttributeSet();
                  }
                  defaultAttributeSet.add(fac.newAttribute("preferredCoords", coordsAtt.getValue()));
               }
               // overwrite attribute set with values provided by the node
               // or edge, overwrite only none null values to avoid loss of
               // data
               if (defaultAttributeSet != null && attSet != null) {
                  AttributeOperations.updateAttributeCollection(defaultAttributeSet, attSet, false);
               }
               vgo.setLayoutAttributes(defaultAttributeSet);
            }
         }
      } catch (CloneNotSupportedException exc) {
         // ignore
      } catch (IllegalValueException exc) {
         // ignore
      } catch (ConstraintViolationException exc) {
         // ignore
      } catch (IllegalAttributeException exc) {
         // ignore
      } catch (IllegalNameException exc) {
         // ignore
      }
   }


   /**
    * Applies the layout context default attributes to all nodes in the graph and all edges
    * that are connected to a node unless a layout setting already exists for this node/edge
    * and the appropriate layout context.
    *
    * @param context             Context whose default attributes shall be applied.
    * @param vgoc                Container containing the nodes and edges the attributes shall be
    *                            applied to.
    * @param overwriteAttributes currently unused
    */
   private void applyDefaultLayoutAttributes(String context,
         VisualGraphObjectContainer vgoc, boolean overwriteAttributes) {
      // Skipped while loading; onEndLoading catches up through refreshLayoutAttributes. Only the
      // direct nodes and edges of vgoc are touched, not the contents of nested subgraphs.
      if (vgoc == null || loading) {
         return;
      }
      try {
         // layout context must exist and have attributes
         AttributeSet nodeDefaultLayoutAttributes = getNodeDefaultLayoutAttributes(context);
         // for each node
         for (Iterator it = vgoc.getVisualNodes(); it.hasNext(); ) {
            VisualNode vn = (VisualNode) it.next();
            // apply default attributes if and only if there is no
            // alternative defined
            if (context.equals("None")) {
               vn.setLayoutAttributes(null);
            } else if (!sameAttributes(vn.getLayoutAttributeSet(), nodeDefaultLayoutAttributes)) {
               // assumes that we can clone this object:
               if (nodeDefaultLayoutAttributes != null) {
                  // Each object gets its own clone rather than the shared default set.
                  vn.setLayoutAttributes((AttributeSet) ((AttributeCollection)
                        nodeDefaultLayoutAttributes).clone());
               } else {
                  vn.setLayoutAttributes(null);
               }
            }
         }
         // layout context must exist and have attributes
         AttributeSet edgeDefaultLayoutAttributes = getEdgeDefaultLayoutAttributes(context);
         // for each edge
         for (Iterator it = vgoc.getVisualEdges(); it.hasNext(); ) {
            LayoutableEdge le = (LayoutableEdge) it.next();
            // apply default attributes if and only if there is no
            // alternative defined
            if (context.equals("None")) {
               le.setLayoutAttributes(null);
            } else if (!sameAttributes(le.getLayoutAttributeSet(), edgeDefaultLayoutAttributes)) {
               // assumes that we can clone this object:
               if (edgeDefaultLayoutAttributes != null) {
                  le.setLayoutAttributes((AttributeSet) ((AttributeCollection)
                        edgeDefaultLayoutAttributes).clone());
               } else {
                  le.setLayoutAttributes(null);
               }
            }
         }
      } catch (CloneNotSupportedException exc) {
         // ignore
      }
   }


   /**
    * Determines whether the first attribute set contains all attribute names of
    * the second one.
    *
    * @param atts1
    * @param atts2
    * @return boolean
    */
   private boolean sameAttributes(AttributeSet atts1, AttributeSet atts2) {
      // Null handling: missing defaults (atts2 null) always count as matching, so nothing is
      // replaced, while an object without a set never matches non-null defaults. Only names are
      // compared, and extra names in atts1 are ignored. Example: atts1 {a,b,c} and atts2 {a,b}
      // give true, while atts2 {a,d} gives false.
      if (atts1 == null && atts2 == null) {
         return true;
      } else if (atts1 == null && atts2 != null) {
         return false;
      } else if (atts1 != null && atts2 == null) {
         return true;
      }
      // atts1 != null && atts2 != null
      for (Iterator it = atts2.iterator(); it.hasNext(); ) {
         Attribute att = (Attribute) it.next();
         Attribute att2 = atts1.get(att.getName());
         if (att2 == null
               || !att.getName().equals(att2.getName())) {
            return false;
         }
      }
      return true;
   }


   /**
    * Auftrag an den Layouter erteilen ihren jeweiligen Kontext anzuwenden
    */
   private final void visitLayoutSubgraphs() {
      // The visitor is created once and reused for later runs.
      if (subgraphsVisitor == null) {
         subgraphsVisitor = new SubgraphLayoutSubgraphsVisitor();
      }
      visualGraphObjectContainer.visitSubgraphs(subgraphsVisitor);
   }


   /**
    * Auftrag an den Edgelayouter erteilen ihren jeweiligen Kontext anzuwenden
    */
   private final void visitEdgeSubgraphs() {
      if (edgesVisitor == null) {
         edgesVisitor = new SubgraphLayoutEdgesVisitor();
      }
      visualGraphObjectContainer.visitSubgraphs(edgesVisitor);
   }


   /**
    * Callback from the subgraph visitor
    * <p/>
    * Use this method for node layout. It is called before
    * {@link LayoutController#onLayoutSubgraph(VisualSubgraph)}.
    *
    * @param subgraph - The reference to the subgraph
    */
   protected void onBeginVisualSubgraphLayout(VisualSubgraph subgraph) {
      // set defaults
      applyDefaultLayoutAttributes(subgraph.getNodeLayoutContext(), subgraph, false);
   }


   /**
    * Callback from the subgraph visitor
    * <p/>
    * Use this method for node layout. It is called after
    * {@link LayoutController#onLayoutSubgraph(VisualSubgraph)}.
    *
    * @param subgraph - The reference to the subgraph
    */
   protected void onEndVisualSubgraphLayout(VisualSubgraph subgraph) {
   }


   /**
    * Callback from the subgraph visitor
    * <p/>
    * Use this method for node layout. It is the callback for applying the node
    * layout on a specific subgraph.
    *
    * @param subgraph - The reference to the subgraph
    */
   protected void onLayoutSubgraph(VisualSubgraph subgraph) {
      ArrayList nodesAndEdges = new ArrayList();
      nodesAndEdges.addAll(new CombinedCollection(subgraph.getVisualNodesCollection(),
            subgraph.getVisualEdgesCollection()));
      // Groups without nodes are skipped entirely, including their edges.
      if (subgraph.getVisualNodeCount() > 0) {
         String nodeContext = subgraph.getNodeLayoutContext();
         String edgeContext = subgraph.getEdgeLayoutContext();
         // An empty subgraph context inherits the controller's global context, and a name the
         // service does not know becomes "None".
         if (nodeContext.length() == 0) {
            nodeContext = nodeLayoutContext;
         }
         if (edgeContext.length() == 0) {
            edgeContext = edgeLayoutContext;
         }
         if (!layoutService.isValidLayoutContext(nodeContext)) {
            nodeContext = "None";
         }
         if (!layoutService.isValidLayoutContext(edgeContext)) {
            edgeContext = "None";
         }
         layoutService.layout(subgraph, nodeContext, edgeContext);
         if (layoutService.error()) {
            // The group ID is appended, so the combined message shows which group failed.
            addErrorMessage(layoutService.getErrorMessage()
                  + " (group " + subgraph.getID() + ")");
         }
      }
   }


   /**
    * Callback from the subgraph visitor
    * <p>
    * Use this method for EdgeLayout. It is called before applying the EdgeLayout on
    * a specific subgraph.
    */
   protected void onBeginVisualSubgraphEdgeLayout(VisualSubgraph subgraph) {
      applyDefaultLayoutAttributes(subgraph.getNodeLayoutContext(), subgraph, false);
   }


   /**
    * Callback from the subgraph visitor.
    * <p> Use this method for EdgeLayout. It is called after applying the EdgeLayout on
    * a specific subgraph.
    */
   protected void onEndVisualSubgraphEdgeLayout(VisualSubgraph subgraph) {
      // nothing
   }


   /**
    * Callback from the subgraph visitor.
    * <p> Use this method for EdgeLayout. It is the callback for applying the EdgeLayout on
    * a specific subgraph.
    *
    * @param subgraph - The reference to the subgraph
    */
   protected void onLayoutEdgeSubgraph(VisualSubgraph subgraph) {
      String edgeContext = subgraph.getEdgeLayoutContext();
      // A null or empty edge context falls back to the global one. The subgraph's node context is
      // passed on unchanged.
      if (edgeContext == null || edgeContext.length() == 0) {
         edgeContext = edgeLayoutContext;
      }
      if (!layoutService.isValidLayoutContext(edgeContext)) {
         edgeContext = "None";
      }
      layoutService.layoutEdges(subgraph, edgeContext, subgraph.getNodeLayoutContext());
   }


   /**
    * String representation of object.
    *
    * @return String
    */
   public String toString() {
      return "LayoutController visualgraphobjectcontainer=" +
            Debug.hashcode(visualGraphObjectContainer) +
            " service=" + Debug.hashcode(layoutService) +
            " graphLayoutContext=" + nodeLayoutContext +
            " edgeLayoutContext=" + edgeLayoutContext +
            " dynamicEdgeLayout" + dynamicEdgeLayout +
            " dynamicNodeLayout" + dynamicNodeLayout;
   }


   /**
    * Enables or disables dynamic node layouting
    *
    * @param dynamicNodeLayout
    */
   public void enableDynamicNodeLayout(boolean dynamicNodeLayout) {
      // remark original value
      if (this.dynamicNodeLayout != dynamicNodeLayout) {
         Map changes = null;
         // changes holds the old value under "Common options:Nodes:Relayout nodes on change", and
         // added holds the new value at the same path. With events disabled, only the field
         // changes.
         if (attributableEventsEnabled) {
            changes = new HashMap(1);
            putNodeOption(changes, LayoutController.RELAYOUT_NODES_ON_CHANGE,
                  toBoolean(this.dynamicNodeLayout));
         }
         this.dynamicNodeLayout = dynamicNodeLayout;
         if (attributableEventsEnabled) {
            AttributeFactory fac = AttributeFactory.newInstance();
            AttributeSet added = fac.newAttributeSet();
            addNodeOption(fac, added, LayoutController.RELAYOUT_NODES_ON_CHANGE,
                  toBoolean(this.dynamicNodeLayout));
            fireAttributesChanged(added, changes);
         }
      }
   }


   /**
    * Is Dynamic node layout enabled.
    *
    * @return boolean
    */
   public boolean isDynamicNodeLayoutEnabled() {
      return dynamicNodeLayout;
   }


   /**
    * Enables or disables dynamic edge layouting.
    *
    * @param dynamicEdgeLayout
    */
   public void enableDynamicEdgeLayout(boolean dynamicEdgeLayout) {
      // remark original value
      if (this.dynamicEdgeLayout != dynamicEdgeLayout) {
         Map changes = null;
         // Same pattern as enableDynamicNodeLayout, under "Common options:Edges:Relayout edges on
         // change".
         if (attributableEventsEnabled) {
            changes = new HashMap(1);
            putEdgeOption(changes, LayoutController.RELAYOUT_EDGES_ON_CHANGE,
                  toBoolean(this.dynamicEdgeLayout));
         }
         this.dynamicEdgeLayout = dynamicEdgeLayout;
         if (attributableEventsEnabled) {
            AttributeFactory fac = AttributeFactory.newInstance();
            AttributeSet added = fac.newAttributeSet();
            addEdgeOption(fac, added, LayoutController.RELAYOUT_EDGES_ON_CHANGE,
                  toBoolean(this.dynamicEdgeLayout));
            fireAttributesChanged(added, changes);
         }
      }
   }


   /**
    * Is dynamic edge layout enabled.
    *
    * @return boolean
    */
   public boolean isDynamicEdgeLayoutEnabled() {
      return dynamicEdgeLayout;
   }


   public boolean applyDynamic() {

      // During an undo or redo of the view, nothing is laid out, observers are not notified, and
      // true is returned.
      if (visualGraphView != null
            && (visualGraphView.isUndoing()
            || visualGraphView.isRedoing())) {
         return true;
      }
      // mark dynamic layout
      int lastState = state;
      state |= ACTIVE;
      state |= DYNAMIC;
      // Animation is switched off for the dynamic run and restored afterwards, so apply() records
      // no animators here.
      boolean wasAnimated = animation;
      boolean result = true;
      // if just only node layouting is requested
      // only apply the layout operations once.
      boolean doLayoutEvent = (dynamicNodeLayout | dynamicEdgeLayout);
      // no animation during dynamic layout
      animation = false;
      // group the layout steps into one journal action
      if (doLayoutEvent && visualGraphView != null) {
         // The node and edge steps, each with its own journal bracket, are grouped inside one
         // outer journal action.
         visualGraphView.journalPreAction();
      }
      if (dynamicNodeLayout) {
         result = apply();
      }
      // The edge step runs only if the node step succeeded or was skipped.
      if (result && dynamicEdgeLayout) {
         result = applyEdgeLayout();
      }
      if (doLayoutEvent && visualGraphView != null) {
         visualGraphView.journalPostAction();
      }
      animation = wasAnimated;
      // mark the unset dynamic layout mode
      state = lastState;
      setChanged(new LayoutObserverPostLayoutInfo(this, 2));
      return result;
   }


   public boolean isDynamicLayoutSupported() {
      // True as soon as either dynamic flag is set.
      if (!dynamicEdgeLayout && !dynamicNodeLayout) {
         return false;
      }
      return true;
   }


   /**
    * Set ignored isolation of nodes.
    *
    * @param ignoreIsolatedNodes
    */
   public void setIgnoreIsolatedNodes(boolean ignoreIsolatedNodes) {
      layoutService.setAttribute("IgnoreIsolatedNodes",
            ignoreIsolatedNodes ? Boolean.TRUE : Boolean.FALSE);
      // Fires an event on every call, whether or not the value changed.
      fireAttributesChanged(null, null);
   }


   /**
    * Gibt an ob unverbunde Knoten im Layouten ignoriert werden oder nicht
    *
    * @return boolean
    */
   public boolean getIgnoreIsolatedNodes() {
      Object result;
      if ((result = layoutService.getAttribute("IgnoreIsolatedNodes")) != null) {
         // Boolean.valueOf returns the shared Boolean.TRUE constant, so the identity check works.
         // The text "true" in any case counts as true; any other value, or a missing attribute,
         // gives false.
         if (Boolean.valueOf(result.toString()) == Boolean.TRUE) {
            return true;
         }
      }
      return false;
   }


   /**
    * Sets automatic port reassignment.
    *
    * @param automaticPortReassignment
    */
   public void setAutomaticPortReassignment(boolean automaticPortReassignment) {
      // No event is fired here, unlike the other option setters.
      layoutService.setAttribute("AutomaticPortReassignment",
            automaticPortReassignment ? Boolean.TRUE : Boolean.FALSE);
   }


   /**
    * Gibt an ob ein Port automatisch neu zugewiesen werden soll, falls notwendig.
    *
    * @return boolean
    */
   public boolean getAutomaticPortReassignment() {
      Object result;
      if ((result = layoutService.getAttribute(
            "AutomaticPortReassignment")) != null) {
         if (Boolean.valueOf(result.toString()) == Boolean.TRUE) {
            return true;
         }
      }
      return false;
   }


   /**
    * Sets whether a port reassignment shall also consider the layout.
    *
    * @param setConsiderLayout
    */
   public void setAutomaticPortReassignmentDirectionDependent(boolean setConsiderLayout) {
      if (setConsiderLayout != getAutomaticPortReassignmentDirectionDependent()) {
         layoutService.setAttribute("AutomaticPortReassignmentDirectionDependent",
               (setConsiderLayout) ? Boolean.TRUE : Boolean.FALSE);
         fireAttributesChanged(null, null);
      }
   }


   /**
    * Gibt an ob die Port-Neuzuweisung von der Layoutrichtung abhaengt.
    *
    * @return boolean
    */
   public boolean getAutomaticPortReassignmentDirectionDependent() {
      Object result;
      if ((result = layoutService.getAttribute(
            "AutomaticPortReassignmentDirectionDependent")) != null) {
         if (Boolean.valueOf(result.toString()) == Boolean.TRUE) {
            return true;
         }
      }
      return false;
   }


   /**
    * Setzt die Animationsdauer.
    *
    * @param duration
    */
   public void setAnimateDuration(int duration) {
      // The value is in milliseconds, and an event fires only when it changes. There is no range
      // check.
      if (animationDuration != duration) {
         animationDuration = duration;
         fireAttributesChanged(null, null);
      }
   }


   /**
    * Gibt die Animationsdauer an.
    *
    * @return int
    */
   public int getAnimateDuration() {
      return animationDuration;
   }


   /**
    * Schaltet die Animation ein oder aus.
    */
   public void enableAnimation(boolean enable) {
      if (animation != enable) {
         animation = enable;
         fireAttributesChanged(null, null);
      }
   }


   /**
    * Gibt an, ob bei der Nutzung des aktuellen Layouters eine Animation erfolgen soll.
    *
    * @return boolean
    */
   public boolean isAnimationEnabled() {
      return animation;
   }


   /**
    * Toggles on and off the awareness of the layout model to the layoutcontext.
    */
   public void setLayoutEdgesContextDepended(boolean layoutDepended) {
      if (getLayoutEdgesContextDepended() != layoutDepended) {
         layoutService.setAttribute("LayoutEdgesContextAware",
               (layoutDepended) ? Boolean.TRUE : Boolean.FALSE);
         fireAttributesChanged(null, null);
      }
   }


   /**
    * Returns true if the awareness of the layout model to the layoutcontext.
    */
   public boolean getLayoutEdgesContextDepended() {
      Object result;
      if ((result = layoutService.getAttribute("LayoutEdgesContextAware")) != null) {
         if (Boolean.valueOf(result.toString()) == Boolean.TRUE) {
            return true;
         }
      }
      return false;
   }


   public void setGraphPosition(int x, int y) {
      layoutService.setAttribute("X_Position", new Integer(x));
      layoutService.setAttribute("Y_Position", new Integer(y));
   }


   public int[] getGraphPosition() {
      // Missing values stay 0. Present values are parsed from their text, so a non-integer throws
      // NumberFormatException.
      int[] result = new int[]{0, 0};
      if (layoutService != null) {
         Object x = layoutService.getAttribute("X_Position");
         if (x != null) {
            result[0] = Integer.parseInt(x.toString());
         }
         Object y = layoutService.getAttribute("Y_Position");
         if (y != null) {
            result[1] = Integer.parseInt(y.toString());
         }
      }
      return result;
   }


   /**
    * Setzt die LayoutDomain.
    *
    * @param layoutDomain mögliche Werte:
    *                     <ul>
    *                     <li>LAYOUTDOMAIN_ALL</li>
    *                     <li>LAYOUTDOMAIN_CONSIDER_SELECTED_GROUPS</li>
    *                     </ul>
    */
   public void setLayoutDomain(int layoutDomain) {
      if (this.layoutDomain != layoutDomain) {
         // With events enabled, changes gets the old domain and added the new one, both as "Whole
         // graph" or "Selected groups" under "Common options:Others:Layout domain".
         if (attributableEventsEnabled) {
            AttributeFactory fac = AttributeFactory.newInstance();
            AttributeSet added = fac.newAttributeSet();
            Map changes = new HashMap(1);
            setLayoutDomainInternal(fac, added, changes, layoutDomain);
            fireAttributesChanged(added, changes);
         } else {
            setLayoutDomainInternal(null, null, null, layoutDomain);
         }
      }
   }


   private final void setLayoutDomainInternal(AttributeFactory fac,
         AttributeSet added, Map changes, int layoutDomain) {
      // The equality check is repeated because setAttributesTree calls this method directly.
      if (this.layoutDomain != layoutDomain) {
         if (attributableEventsEnabled) {
            putOtherOption(changes, LAYOUT_DOMAIN,
                  (this.layoutDomain == LAYOUTDOMAIN_ALL) ? WHOLE_GRAPH : SELECTED_GROUPS);
         }
         this.layoutDomain = layoutDomain;
         // notify the UI - AttributableController
         if (attributableEventsEnabled) {
            addOtherOption(fac, added, LAYOUT_DOMAIN,
                  (this.layoutDomain == LAYOUTDOMAIN_ALL) ? WHOLE_GRAPH : SELECTED_GROUPS);
         }
      }
   }


   /**
    * Gibt die LayoutDomain zurück.
    *
    * @return int
    * @see LayoutController#setLayoutDomain(int)
    */
   public int getLayoutDomain() {
      return layoutDomain;
   }


   // #section Layoutanimation

   /**
    * Remarks the initial topology for the layout animation.
    */
   private final void recordAnimationStart() {
      // ignoriere, falls Animation deaktiviert
      if (isAnimationEnabled() == false) {
         // With animation off nothing is recorded, and playAnimation then finds no animators.
         return;
      }
      // initialisiere ggfs Liste von Animatoren
      if (animators == null) {
         animators = new ArrayList();
      } else {
         // The list is reused across runs; playAnimation clears it after every playback.
         animators.clear();
      }
      class SubgraphLayoutVisitor implements VisualGraphVisitor {
         private final LayoutController controller;


         SubgraphLayoutVisitor(LayoutController controller) {
            this.controller = controller;
         }


         public int getOrder() {
            return 1;
         }


         public void visit(VisualSubgraph vgraph, VisualGraph grap,
               VisualGraph parent, int depth) {
            // record groups in fold state 2 only
            if (vgraph.getCompositeGroup().getFoldState() == 2) {
               LayoutAnimator animator = null;
               animator = new LayoutAnimator(vgraph);
               animator.recordInitialState();
               controller.animators.add(animator);
            }
         }
      }
      // record the subgraphs
      visualGraphObjectContainer.visitSubgraphs(new SubgraphLayoutVisitor(this));
      // record the container itself afterwards
      LayoutAnimator global = new LayoutAnimator(getVisualGraphObjectContainer());
      global.recordInitialState();
      animators.add(global);
   }


   /**
    * Traces the layout and runs the according animations.
    */
   private final void playAnimation() {
      if (animators == null || animators.size() == 0) {
         return;
      }
      // Playback is wrapped in the view's ignore-composite-changes journal bracket. It does
      // nothing when no view is set.
      journalPreIgnoreChanges();
      HashSet animated = new HashSet();
      LayoutAnimator.animateGraph(animators, animated, getAnimateDuration(), this);
      // following the completion of the animation, clear all collected
      // animation objects in order to release references
      animators.clear();
      journalPostIgnoreChanges();
   }


   // #endsection Layoutanimation

   /**
    * Returns a list of names for all layout contexts currently used for
    * nodes or edges.
    */
   public String[] getUsingLayoutContexts() {
      class SubgraphLayoutVisitor implements VisualGraphVisitor {
         String[] listOfLayoutContexts = null;
         private final LayoutController controller;


         SubgraphLayoutVisitor(LayoutController controller) {
            this.controller = controller;
            // The list starts with the global node and edge contexts, both always present even if
            // they are equal. Each subgraph context is appended once. Example: globals A and B
            // with subgraphs using B and C give {A, B, C}.
            listOfLayoutContexts = new String[]{
                  this.controller.nodeLayoutContext,
                  this.controller.edgeLayoutContext
            };
         }


         public int getOrder() {
            return 1;
         }


         public void visit(VisualSubgraph vgraph, VisualGraph vg, VisualGraph parent, int depth) {
            // collect all used subgraph layout contexts
            String context;
            // Null or empty subgraph contexts are skipped.
            if ((context = vgraph.getNodeLayoutContext()) != null && context.length() > 0) {
               boolean add = true;
               for (int i = 0; i < listOfLayoutContexts.length; i++) {
                  if (listOfLayoutContexts[i].equals(context)) {
                     add = false;
                     break;
                  }
               }
               if (add) {
                  // append the context to the list
                  String[] temp = new String[listOfLayoutContexts.length + 1];
                  System.arraycopy(listOfLayoutContexts, 0, temp, 0, listOfLayoutContexts.length);
                  listOfLayoutContexts = temp;
                  listOfLayoutContexts[listOfLayoutContexts.length - 1] = context;
               }
            }
            if ((context = vgraph.getEdgeLayoutContext()) != null && context.length() > 0) {
               boolean add = true;
               for (int i = 0; i < listOfLayoutContexts.length; i++) {
                  if (listOfLayoutContexts[i].equals(context)) {
                     add = false;
                     break;
                  }
               }
               if (add) {
                  // append the context to the list
                  String[] temp = new String[listOfLayoutContexts.length + 1];
                  System.arraycopy(listOfLayoutContexts, 0, temp, 0, listOfLayoutContexts.length);
                  listOfLayoutContexts = temp;
                  listOfLayoutContexts[listOfLayoutContexts.length - 1] = context;
               }
            }
         }
      }
      SubgraphLayoutVisitor vis = new SubgraphLayoutVisitor(this);
      visualGraphObjectContainer.visitSubgraphs(vis);
      return vis.listOfLayoutContexts;
   }


   /**
    * Returns all layout services settings as a flat attribute set. The values may be reused
    * in other layout service instances in order to duplicate settings.
    */
   public AttributeSet getConfiguration(String[] contexts) {
      AttributeSet config = layoutService.getConfiguration(contexts);
      Attribute attr = null;
      // Controller settings are written into the GlobalProperties subset of the service's
      // configuration, so one set carries both, and setConfiguration strips them out again.
      // Without that subset, the returned config contains none of them.
      if (config != null && (attr = config.get(GLOBAL_CONFIGURATION)) != null
            && attr instanceof Attribute) {
         // set the very global attributes as well
         AttributeSet set = (AttributeSet) attr.getValue();
         AttributeFactory fac = AttributeFactory.newInstance();
         try {
            // store configuration locally
            set.add(fac.newAttribute(LAYOUTDOMAIN_USED, (layoutDomain == LAYOUTDOMAIN_ALL)
                  ? LAYOUTDOMAIN_WHOLE : LAYOUTDOMAIN_SELECTION));
            set.add(fac.newAttribute(DYNAMICNODELAYOUT, new Boolean(dynamicNodeLayout)));
            set.add(fac.newAttribute(DYNAMICEDGELAYOUT, new Boolean(dynamicEdgeLayout)));
            set.add(fac.newAttribute(ANIMATIONENABLED, new Boolean(isAnimationEnabled())));
            set.add(fac.newAttribute(ANIMATIONDURATION, new Integer(getAnimateDuration())));
            set.add(fac.newAttribute(DEFAULTNODELAYOUTCONTEXT, nodeLayoutContext));
            set.add(fac.newAttribute(DEFAULTEDGELAYOUTCONTEXT, edgeLayoutContext));
         } catch (Exception exc) {
            exc.printStackTrace();
         }
      }
      return config;
   }


   public void setConfiguration(AttributeSet config) {
      Attribute attr = null;
      if (config != null && (attr = config.get(GLOBAL_CONFIGURATION)) != null
            && attr instanceof Attribute) {
         Attribute result;
         AttributeSet set = (AttributeSet) attr.getValue();
         // retrieve configuration locally and remove the globals from
         // the config set
         if ((result = set.get(LAYOUTDOMAIN_USED)) != null) {
            set.remove(LAYOUTDOMAIN_USED);
            // Any value other than "All", compared without regard to case, selects the
            // selected-groups domain.
            if (result.getValue().toString().equalsIgnoreCase(LAYOUTDOMAIN_WHOLE)) {
               layoutDomain = LAYOUTDOMAIN_ALL;
            } else {
               layoutDomain = LAYOUTDOMAIN_CONSIDER_SELECTED_GROUPS;
            }
         }
         if ((result = set.get(DYNAMICNODELAYOUT)) != null) {
            set.remove(DYNAMICNODELAYOUT);
            // new Boolean(String) gives true only for "true" in any case; every other text gives
            // false.
            dynamicNodeLayout = (new Boolean(result.getValue().toString()));
         }
         if ((result = set.get(DYNAMICEDGELAYOUT)) != null) {
            set.remove(DYNAMICEDGELAYOUT);
            dynamicEdgeLayout = (new Boolean(result.getValue().toString()));
         }
         if ((result = set.get(ANIMATIONENABLED)) != null) {
            set.remove(ANIMATIONENABLED);
            animation = (new Boolean(result.getValue().toString()));
         }
         if ((result = set.get(ANIMATIONDURATION)) != null) {
            set.remove(ANIMATIONDURATION);
            // A non-numeric duration throws NumberFormatException before the service receives the
            // config.
            animationDuration = Integer.parseInt(result.getValue().toString());
         }
         if ((result = set.get(DEFAULTNODELAYOUTCONTEXT)) != null) {
            set.remove(DEFAULTNODELAYOUTCONTEXT);
            nodeLayoutContext = result.getValue().toString();
         }
         if ((result = set.get(DEFAULTEDGELAYOUTCONTEXT)) != null) {
            set.remove(DEFAULTEDGELAYOUTCONTEXT);
            edgeLayoutContext = result.getValue().toString();
         }
      }
      // This is also reached with a null config or one without globals. The service gets the
      // config either way, and an event always fires.
      layoutService.setConfiguration(config);
      fireAttributesChanged(null, null);
   }


   public void addObserver(Observer o) {
      // Duplicate observers are skipped, and deleteObserver ignores observers that are not
      // registered.
      if (!observable.getObservers().contains(o)) {
         observable.addObserver(o);
      }
   }


   public void deleteObserver(Observer o) {
      if (observable.getObservers().contains(o)) {
         observable.deleteObserver(o);
      }
   }


   public void setChanged() {
      observable.setChanged();
      observable.notifyObservers();
   }


   public void setChanged(Object arg) {
      observable.setChanged();
      observable.notifyObservers(arg);
   }


   void traceVisualGraphView(VisualGraphView view) {
      DebugTraceUtilities.traceLine("visualgraph " +
            "[ " + Debug.hashcode(view) + "]" +
            " bbox=" + view.getBoundingBox() +
            " cs=" + view.getCoordinateSystem()
      );
      traceNodes(view, 0);
      traceEdges(view, 0);
   }


   void traceNodes(VisualGraph graph, int depth) {
      Iterator iter = graph.getVisualNodes();
      while (iter.hasNext()) {
         VisualNode node = (VisualNode) (iter.next());
         // Node lines are indented one level deeper than depth.
         DebugTraceUtilities.traceLine(makeIndent(depth + 1)
               + "bbox of node"
               + " [" + node.getComposite().getName() + " "
               + Debug.hashcode(node.getComposite()) + "]"
               + " bbox=" + node.getComposite().getBoundingBox());
      }
   }


   void traceEdges(VisualGraph graph, int depth) {
      Iterator iter = graph.getVisualEdges();
      while (iter.hasNext()) {
         VisualEdge edge = (VisualEdge) (iter.next());
         Coordinate coords[] = edge.getComposite().getCoordinates();
         StringBuffer buf = new StringBuffer(64);
         for (int i = 0; i < coords.length; i++) {
            buf.append(coords[i].toString());
         }
         DebugTraceUtilities.traceLine(makeIndent(depth + 1)
               + "coords of edge"
               + " [" + edge.getComposite().getName() + " "
               + Debug.hashcode(edge.getComposite()) + "]"
               + " coords=" + buf.toString());
      }
   }


   String makeIndent(int depth) {
      // Two spaces per level, so depth 3 gives six spaces.
      String ret = "";
      for (int i = 0; i < depth; ++i) {
         ret += "  ";
      }
      return ret;
   }


   public AttributeSet getAttributes() {
      return null;
   }


   public void setAttributes(AttributeSet attribs) {
   }


   /**
    * Returns a hierarchic attribute set describing all available node and
    * edge layout settings as long as they are associated to the current
    * context.
    */
   public AttributeSet getAttributesTree() {
      return getAttributesTree(getNodeLayoutContext(), getEdgeLayoutContext());
   }


   /**
    * Returns a hierarchic attribute set describing all available node and
    * edge layout settings as long as they are associated to the specified
    * context. Completes the attributes with global options (providing flag
    * for dynamic layouting and so forth.)
    */
   public final AttributeSet getAttributesTree(String contextNode, String contextEdge) {
      // Layout of the result: "Common options" holds {Nodes, Edges, Others}, while the top-level
      // "Nodes" and "Edges" each hold {layout context, Setting}. The top-level "Nodes" and "Edges"
      // share their names with the entries under "Common options" but sit one level higher.
      // setAttributesTree reads the same paths.
      AttributeFactory fac = AttributeFactory.newInstance();
      Constraint cn = getNodeLayoutContextConstraint();
      Constraint ce = getEdgeLayoutContextConstraint();
      AttributeSet res = fac.newAttributeSet();
      AttributeSet nodeLayouter = fac.newAttributeSet();
      AttributeSet edgeLayouter = fac.newAttributeSet();
      AttributeSet locals = fac.newAttributeSet();
      // On an exception the tree built so far is returned. res gets its three entries only at the
      // end, so it may be empty.
      try {
         // node settings
         if (contextNode == null || contextNode.length() == 0) {
            contextNode = getNodeLayoutContext();
         }
         // A null or empty argument uses the current context, and a name the service does not know
         // becomes "None".
         if (!layoutService.isValidLayoutContext(contextNode)) {
            contextNode = "None";
         }
         if (contextNode != null) {
            nodeLayouter.add(fac.newAttribute(ATTRIBUTENAME_LAYOUT_CONTEXT, contextNode, cn));
            AttributeSet set = null;
            if ((set = layoutService.getLayoutAttributeSet(contextNode)) != null) {
               nodeLayouter.add(fac.newAttribute(ATTRIBUTENAME_LAYOUT_SETTING, set));
            }
         }
         // edge settings
         if (contextEdge == null || contextEdge.length() == 0) {
            contextEdge = getEdgeLayoutContext();
         }
         if (!layoutService.isValidLayoutContext(contextEdge)) {
            contextEdge = "None";
         }
         if (contextEdge != null) {
            edgeLayouter.add(fac.newAttribute(ATTRIBUTENAME_LAYOUT_CONTEXT, contextEdge, ce));
            AttributeSet edgeset = null;
            if ((edgeset = layoutService.getLayoutAttributeSet(contextEdge)) != null) {
               edgeLayouter.add(fac.newAttribute(ATTRIBUTENAME_LAYOUT_SETTING, edgeset));
            }
         }
         // local settings, provide all settings for node and edges that can
         // be applied to all contexts
         AttributeSet nop = fac.newAttributeSet();
         AttributeSet eop = fac.newAttributeSet();
         AttributeSet oop = fac.newAttributeSet();
         locals.add(fac.newAttribute(ATTRIBUTENAME_NODE_LAYOUT, nop));
         locals.add(fac.newAttribute(ATTRIBUTENAME_EDGE_LAYOUT, eop));
         locals.add(fac.newAttribute(OTHER_OPTIONS, oop));
         // these options are propagated globally and are eligible as dynamic
         // layouting options
         nop.add(fac.newAttribute(LayoutController.IGNORE_UNCONNECTED_NODES,
               toBoolean(getIgnoreIsolatedNodes())));
         nop.add(fac
               .newAttribute(
                     LayoutController.RELAYOUT_NODES_ON_CHANGE,
                     toBoolean(isDynamicNodeLayoutEnabled())));
         eop
               .add(fac
                     .newAttribute(
                           LayoutController.RELAYOUT_EDGES_ON_CHANGE,
                           toBoolean(isDynamicEdgeLayoutEnabled())));
         eop
               .add(fac
                     .newAttribute(
                           LayoutController.DYNAMIC_PORT_REASSIGNMENT,
                           toBoolean(getAutomaticPortReassignment())));
         // requires all required subsettings for edges
         AttributeSet edgereassign = fac.newAttributeSet();
         // Sub-settings sit in a separate attribute whose name ends in "SubSet", for example
         // "Dynamic port reassignmentSubSet".
         eop
               .add(fac
                     .newAttribute(
                           LayoutController.DYNAMIC_PORT_REASSIGNMENT + "SubSet",
                           edgereassign));
         edgereassign.add(fac.newAttribute(
               LayoutController.DEPENDING_ON_LAYOUT_DIRECTION,
               toBoolean(getAutomaticPortReassignmentDirectionDependent())));
         // animation options
         oop.add(fac.newAttribute(LayoutController.ENABLE_ANIMATION,
               toBoolean(isAnimationEnabled())));
         AttributeSet animation = fac.newAttributeSet();
         oop.add(fac.newAttribute(LayoutController.ENABLE_ANIMATION + "SubSet",
               animation));
         animation.add(fac.newAttribute(LayoutController.ANIMATION_TIME,
               new Integer(getAnimateDuration())));
         // layout domain
         oop
               .add(fac
                     .newAttribute(
                           LayoutController.LAYOUT_DOMAIN,
                           (getLayoutDomain() == LAYOUTDOMAIN_ALL) ? WHOLE_GRAPH
                                 : SELECTED_GROUPS, layoutDomainConstraint()));
         // add the three categories common options, nodes, edges
         res.add(fac.newAttribute(LayoutController.ATTRIBUTENAME_GLOBAL_SETTINGS, locals));
         res.add(fac.newAttribute(ATTRIBUTENAME_NODE_LAYOUT, nodeLayouter));
         res.add(fac.newAttribute(ATTRIBUTENAME_EDGE_LAYOUT, edgeLayouter));
      } catch (AttributeException exc) {
         // ignore
      } catch (ConstraintViolationException cexc) {
         // ignore
      }
      return res;
   }


   private final Boolean toBoolean(boolean decide) {
      // Returns the shared Boolean constants rather than new instances.
      return decide ? Boolean.TRUE : Boolean.FALSE;
   }


   private boolean asBoolean(Object value) {
      // Only real Boolean values count; a String such as "true" reads as false.
      return (value instanceof Boolean) ? ((Boolean) value).booleanValue() : false;
   }


   /**
    * Returns the parser constraint for all currently applied layout engines.
    */
   public Constraint getNodeLayoutContextConstraint() {
      ConstraintParser p = new ConstraintParser();
      String[] layoutContexts = layoutService.getNodeLayoutContextList();
      // Builds, for example, value in ('A'|'B') for the contexts A and B; an empty list gives
      // value in (''). A parse failure returns null.
      String cons = "value in ('";
      for (int i = 0; i < layoutContexts.length; ++i) {
         cons += layoutContexts[i];
         if (i < layoutContexts.length - 1) {
            cons += "'|'";
         }
      }
      cons += "')";
      Constraint c = null;
      try {
         c = p.parse(cons);
      } catch (ConstraintParserException pexc) {
         // ignore
      }
      return c;
   }


   /**
    * Returns the parser constraint for all currently applied layout engines.
    */
   public Constraint getEdgeLayoutContextConstraint() {
      ConstraintParser parser = new ConstraintParser();
      String[] layoutContexts = layoutService.getEdgeLayoutContextList();
      String cons = "value in ('";
      for (int i = 0; i < layoutContexts.length; ++i) {
         cons += layoutContexts[i];
         if (i < layoutContexts.length - 1) {
            cons += "'|'";
         }
      }
      cons += "')";
      Constraint c = null;
      try {
         c = parser.parse(cons);
      } catch (ConstraintParserException pexc) {
         // ignore
      }
      return c;
   }


   private Constraint layoutDomainConstraint() {
      Constraint c = null;
      ConstraintParser parser = new ConstraintParser();
      try {
         // The allowed values match the strings getAttributesTree and setAttributesTree use for
         // the domain.
         c = parser.parse("value in ('" + WHOLE_GRAPH + "'|'" + SELECTED_GROUPS + "')");
      } catch (Exception exc) {
         // ignore
      }
      return c;
   }


   /**
    * Callback: overwrite the attributes currently set.
    */
   public void setAttributesTree(AttributeSet attribs) {
      setAttributesTree(attribs, null);
   }


   /**
    * Callback: overwrite the attributes of the graph or of a specific subgraph.
    * Provide null in order to refer to the global contexts rather than a specific
    * subgraph.
    */
   public void setAttributesTree(AttributeSet attribs, VisualSubgraph subgraph) {
      Attribute result = null;
      AttributeFactory fac = null;
      AttributeSet added = null;
      Map changes = null;
      if (attributableEventsEnabled) {
         fac = AttributeFactory.newInstance();
         added = fac.newAttributeSet();
         changes = new HashMap(23);
      }
      if (attribs != null) {
         // node settings
         Attribute nodelayout = null;
         AttributeSet set = null;
         // The context is applied before the settings, so the settings below go to the new
         // context, or to the subgraph's context.
         if ((nodelayout = attribs.get(ATTRIBUTENAME_NODE_LAYOUT)) != null
               && (set = (AttributeSet) nodelayout.getValue()) != null) {
            // reset context and attributes
            if ((result = set.get(ATTRIBUTENAME_LAYOUT_CONTEXT)) != null) {
               String context = result.getValue().toString();
               if (subgraph == null) {
                  setNodeLayoutContext(context);
               } else {
                  setSubgraphNodeContext(context, subgraph);
               }
            }
            if ((result = set.get(ATTRIBUTENAME_LAYOUT_SETTING)) != null) {
               // assign to context, layout service validates
               String context = ((subgraph == null) ?
                     getNodeLayoutContext() : subgraph.getNodeLayoutContext());
               AttributeSet attset = null;
               if ((attset = layoutService.getLayoutAttributeSet(context)) != null) {
                  // Only one leaf per call is applied; see applyAttributeValue.
                  applyAttributeValue(result, attset);
                  // force validation and normalizing
                  layoutService.updateLayoutAttributeSet(context, attset);
                  // store set
                  layoutService.setLayoutAttributeSet(context, attset);
               }
            }
         }
         // edge settings
         Attribute edgelayout = null;
         if ((edgelayout = attribs.get(ATTRIBUTENAME_EDGE_LAYOUT)) != null
               && (set = (AttributeSet) edgelayout.getValue()) != null) {
            // reset context and attributes
            if ((result = set.get(ATTRIBUTENAME_LAYOUT_CONTEXT)) != null) {
               String context = result.getValue().toString();
               if (subgraph == null) {
                  setEdgeLayoutContext(context);
               } else {
                  setSubgraphEdgeContext(context, subgraph);
               }
            }
            if ((result = set.get(ATTRIBUTENAME_LAYOUT_SETTING)) != null) {
               // assign to context, layout service validates
               String context = ((subgraph == null) ?
                     getEdgeLayoutContext() : subgraph.getEdgeLayoutContext());
               AttributeSet attset = null;
               if ((attset = layoutService.getLayoutAttributeSet(context)) != null) {
                  applyAttributeValue(result, attset);
                  // force validation and normalizing
                  layoutService.updateLayoutAttributeSet(context, attset);
                  // store set
                  layoutService.setLayoutAttributeSet(context, attset);
               }
            }
         }
         Attribute om = null;
         if ((om = attribs.get(ATTRIBUTENAME_GLOBAL_SETTINGS)) != null) {
            AttributeSet oms = (AttributeSet) om.getValue();
            Attribute value;
            if ((value = oms.get(NODE_OPTIONS)) != null) {
               AttributeSet omsn = (AttributeSet) value.getValue();
               if ((value = omsn.get(IGNORE_UNCONNECTED_NODES)) != null) {
                  // Each option setter fires its own event where it does so.
                  setIgnoreIsolatedNodes(this.asBoolean(value.getValue()));
               }
               if ((value = omsn.get(RELAYOUT_NODES_ON_CHANGE)) != null) {
                  enableDynamicNodeLayout(this.asBoolean(value.getValue()));
               }
            }
            if ((value = oms.get(EDGE_OPTIONS)) != null) {
               AttributeSet omse = (AttributeSet) value.getValue();
               if ((value = omse.get(RELAYOUT_EDGES_ON_CHANGE)) != null) {
                  enableDynamicEdgeLayout(this.asBoolean(value.getValue()));
               }
               if ((value = omse.get(DYNAMIC_PORT_REASSIGNMENT)) != null) {
                  setAutomaticPortReassignment(this.asBoolean(value.getValue()));
               }
               // more depends on this dimension
               if ((value = omse.get(DYNAMIC_PORT_REASSIGNMENT + "SubSet")) != null) {
                  AttributeSet subset = (AttributeSet) value.getValue();
                  // The subset must contain a DEPENDING_ON_LAYOUT_DIRECTION entry.
                  setAutomaticPortReassignmentDirectionDependent(
                        this.asBoolean(subset.get(DEPENDING_ON_LAYOUT_DIRECTION).getValue()));
               }
            }
            if ((value = oms.get(OTHER_OPTIONS)) != null) {
               AttributeSet omso = (AttributeSet) value.getValue();
               if ((value = omso.get(ENABLE_ANIMATION)) != null) {
                  enableAnimation(this.asBoolean(value.getValue()));
               }
               if ((value = omso.get(ENABLE_ANIMATION + "SubSet")) != null) {
                  AttributeSet subset = (AttributeSet) value.getValue();
                  // The animation subset must hold an Integer under ANIMATION_TIME.
                  setAnimateDuration(((Integer) subset.get(ANIMATION_TIME).getValue()).intValue());
               }
               if ((value = omso.get(LAYOUT_DOMAIN)) != null) {
                  // The internal setter is used so the domain change joins the single event fired
                  // below instead of firing its own.
                  setLayoutDomainInternal(fac, added, changes,
                        (((String) value.getValue()).equalsIgnoreCase(WHOLE_GRAPH))
                              ? LAYOUTDOMAIN_ALL : LAYOUTDOMAIN_CONSIDER_SELECTED_GROUPS);
               }
            }
         }
      }
      // Empty collections are sent as null. applyDynamic then runs every time, even when attribs
      // is null.
      if (attributableEventsEnabled) {
         fireAttributesChanged((added != null && added.size() > 0) ? added : null,
               (changes != null && changes.size() > 0) ? changes : null);
      }
      // remark changes due to the new layout settings
      applyDynamic();
   }


   /**
    * Sets the node layout context for all contained nodes.
    */
   private void setSubgraphNodeContext(String context, VisualSubgraph subgraph) {
      if (subgraph == null) {
         return;
      }
      Iterator it = subgraph.getVisualNodes();
      while (it.hasNext()) {
         VisualNode vn = null;
         // Only direct non-group children and the group itself get the context; nested groups keep
         // their own.
         if ((vn = (VisualNode) it.next()) instanceof VisualSubgraph) {
            // skip nested subgraphs
            continue;
         }
         vn.setNodeLayoutContext(context);
      }
      subgraph.setNodeLayoutContext(context);
   }


   /**
    * Sets the edge layout context for all contained nodes.
    */
   private void setSubgraphEdgeContext(String context, VisualSubgraph subgraph) {
      if (subgraph == null) {
         return;
      }
      Iterator it = subgraph.getVisualNodes();
      while (it.hasNext()) {
         VisualNode vn = null;
         // Same rule for edge contexts: nested groups keep theirs.
         if ((vn = (VisualNode) it.next()) instanceof VisualSubgraph) {
            // skip nested subgraphs
            continue;
         }
         vn.setEdgeLayoutContext(context);
      }
      subgraph.setEdgeLayoutContext(context);
   }


   // ***********************************************************************************
   //                   events and event handlers
   // ***********************************************************************************


   public void addAttributableOnSetListener(AttributableOnSetListener l) {
      // Listeners are combined into one multiplexed reference, and removal uses the matching
      // unmultiplex.
      attributableListener = AttributableOnSetEventMultiplexer.multiplex(attributableListener, l);
   }


   public void removeAttributableOnSetListener(AttributableOnSetListener l) {
      attributableListener = AttributableOnSetEventMultiplexer.unmultiplex(attributableListener, l);
   }


   /**
    * Enable all fired events captured by this instance.
    */
   public void enableAttributableEvents() {
      // While events are disabled, the setters skip building change maps and fireAttributesChanged
      // sends nothing. Changes made during that time are not reported later.
      if (!attributableEventsEnabled) {
         attributableEventsEnabled = true;
      }
   }


   /**
    * Disable all fired events captured by this instance.
    */
   public void disableAttributableEvents() {
      attributableEventsEnabled = false;
   }


   /**
    * True if firing of events is enabled.
    */
   public boolean areAttributableEventsEnabled() {
      return attributableEventsEnabled;
   }


   /**
    * Fire an attribute set event.
    */
   private final void fireAttributesChanged(AttributeSet added, Map changes) {
      // Nothing is sent while events are disabled or no listener is registered. Null added and
      // changes signal a change without details.
      if (attributableEventsEnabled && attributableListener != null) {
         attributableListener.attributesChanged(
               new AttributableOnSetEvent(2,
                     this, null, added, null, changes));
      }
   }


   public Attribute getAttribute(String name) {
      return null;
   }


   public void setAttribute(Attribute attribute)
         throws IllegalValueException, ConstraintViolationException {
   }


   public Object getAttributeValue(String name) {
      return null;
   }


   public void setAttributeValue(String name, Object value)
         throws IllegalValueException, ConstraintViolationException {
   }


   public AttributeType getAttributeType(String name) {
      return null;
   }


   private static final boolean applyAttributeValue(Attribute mod, AttributeSet attset) {
      Iterator iter = null;
      // traverse tree
      Attribute leaf = mod;
      // Walks down the first child at each level to a single leaf and ignores siblings. Example: a
      // mod whose value is {Spacing = 10} sets the first attribute matching "*:Spacing" in attset
      // to 10.
      while (leaf.getValue() instanceof AttributeSet) {
         iter = ((AttributeSet) leaf.getValue()).iterator();
         if (iter.hasNext()) {
            leaf = (Attribute) iter.next();
         } else {
            // empty set, nothing to apply
            return false;
         }
      }
      // retrieve attribute set from the model
      if (iter != null) {
         if ((iter = attset.findNoThrow("*:" + leaf.getName()))
               .hasNext()) {
            // A value or constraint error leaves attset unchanged and returns false.
            try {
               ((Attribute) iter.next()).setValue(leaf.getValue());
               return true;
            } catch (IllegalValueException vexc) {
               return false;
            } catch (ConstraintViolationException cexc) {
               return false;
            }
         }
      }
      return false;
   }


   public boolean registerLayoutEngine(NodeLayout nodeLayout) {
      return registerLayout(nodeLayout);
   }


   public boolean registerLayout(NodeLayout nodeLayout) {
      boolean res = layoutService.registerLayoutEngine(nodeLayout);
      // An event fires only if the service accepted the engine.
      if (res) {
         fireAttributesChanged(null, null);
         return true;
      }
      return false;
   }


   public boolean registerLayoutEngine(EdgeLayout edgeLayout) {
      return registerLayout(edgeLayout);
   }


   public boolean registerLayout(EdgeLayout edgeLayout) {
      boolean res = layoutService.registerLayoutEngine(edgeLayout);
      if (res) {
         fireAttributesChanged(null, null);
         return true;
      }
      return false;
   }


   public boolean addLayoutContext(String context, String base) {
      if (layoutService.addLayoutContext(context, base)) {
         fireAttributesChanged(null, null);
         return true;
      }
      return false;
   }


   public AttributeSet duplicateLayoutContext(String context, String targetName) {
      AttributeSet result = layoutService.duplicateLayoutContext(context, targetName);
      if (result != null) {
         fireAttributesChanged(null, null);
      }
      return result;
   }


   public boolean removeLayoutContext(String context) {
      if (layoutService.removeLayoutContext(context)) {
         fireAttributesChanged(null, null);
         return true;
      }
      return false;
   }


   public boolean isValidLayoutContext(String context) {
      return layoutService.isValidLayoutContext(context);
   }


   public String getBaseLayoutEngine(String context) {
      return getBaseLayouter(context);
   }


   public String getBaseLayouter(String context) {
      return layoutService.getBaseLayoutEngine(context);
   }


   public String[] getLayoutContextList() {
      return layoutService.getLayoutContextList();
   }


   public String[] getLayoutContextList(String filter) {
      return layoutService.getLayoutContextList(filter);
   }


   public String[] getNodeLayoutContextList() {
      return layoutService.getNodeLayoutContextList();
   }


   public String[] getEdgeLayoutContextList() {
      return layoutService.getEdgeLayoutContextList();
   }


   public boolean isNodeLayoutContext(String context) {
      String[] nc = null;
      // Requires an exact, case-sensitive match; a null list gives false.
      if ((nc = layoutService.getNodeLayoutContextList()) != null) {
         for (int i = 0; i < nc.length; ++i) {
            if (nc[i].equals(context)) {
               return true;
            }
         }
      }
      return false;
   }


   public String[] getNodeLayouterList() {
      return layoutService.getNodeLayoutEngineList();
   }


   public String[] getEdgeLayouterList() {
      return layoutService.getEdgeLayoutEngineList();
   }


   /**
    * Returns the currently selected node layout context.
    */
   public final String getNodeLayoutContext() {
      // if subgraphs are selected, return the context of the first one
      VisualSubgraph[] selsubgraphs = null;
      // In the selected-groups domain the first selected subgraph wins. The traversal is depth
      // first and adds a group before its nested groups. If that subgraph's context is empty, the
      // global context is used, even if a later selected subgraph has one. Each call walks the
      // whole hierarchy.
      if (layoutDomain == LAYOUTDOMAIN_CONSIDER_SELECTED_GROUPS
            && (selsubgraphs = selectedSubgraphs(visualGraphObjectContainer)).length > 0
            && selsubgraphs[0].getNodeLayoutContext().length() != 0) {
         return selsubgraphs[0].getNodeLayoutContext();
      }
      return nodeLayoutContext;
   }


   public void setNodeLayoutContext(String context) {
      // implicit assures that the context parameter is ok
      if (!layoutService.isValidLayoutContext(context)) {
         strErrorMessage = "Layout Context not found: " + context;
         return;
      }
      // store the current layout
      saveNodeLayoutAttributes(getVisualGraphObjectContainer());
      saveNodeLayoutContexts(getVisualGraphObjectContainer());
      try {
         // write the layout settings
         if (attributableEventsEnabled) {
            AttributeFactory fac = AttributeFactory.newInstance();
            AttributeSet added = fac.newAttributeSet();
            Map changes = new HashMap(1);
            setNodeContextInternal(fac, added, changes, context);
            fireAttributesChanged(added, changes);
         } else {
            setNodeContextInternal(null, null, null, context);
         }
      } finally {
         // reset the attributes
         clearNodeLayoutAttributes();
         clearNodeLayoutContexts();
      }
   }


   /**
    * Internal method for setting node layout context.
    */
   private final void setNodeContextInternal(AttributeFactory fac,
         AttributeSet added, Map changes,
         String context) {
      boolean compare;
      switch (layoutDomain) {
         case LAYOUTDOMAIN_CONSIDER_SELECTED_GROUPS: {
            boolean selected = false;
            // ignore if all selected subgraphs have the same node layout
            // context
            compare = true;
            if (visualGraphObjectContainer != null) {
               SubgraphLayoutContextCompareVisitor comp =
                     new SubgraphLayoutContextCompareVisitor(
                           SubgraphLayoutContextCompareVisitor.COMPARE_NODELAYOUT |
                                 SubgraphLayoutContextCompareVisitor.COMPARE_SELECTED,
                           context);
               visualGraphObjectContainer.visitSubgraphs(comp);
               compare = comp.isEqual();
               selected = comp.hadSelection();
            }
            // ignore if no selected composite has been visited
            if (compare && selected ||
                  nodeLayoutContext.equals(context)) {
               return;
            }
            break;
         }
         case LAYOUTDOMAIN_ALL: {
            // ignore if all subgraphs have the same node layout
            // context
            compare = true;
            if (visualGraphObjectContainer != null) {
               SubgraphLayoutContextCompareVisitor comp =
                     new SubgraphLayoutContextCompareVisitor(
                           SubgraphLayoutContextCompareVisitor.COMPARE_NODELAYOUT,
                           context);
               visualGraphObjectContainer.visitSubgraphs(comp);
               compare = comp.isEqual();
            }
            // Whole graph: the call does nothing only if every subgraph and the global context
            // already use this context.
            if (compare && this.nodeLayoutContext.equals(context)) {
               return;
            }
            break;
         }
      }
      if (attributableEventsEnabled) {
         // changes records the old global context before it is replaced, and added receives the
         // new one below. Both use the key path "Nodes:layout context".
         putNodeContextOption(changes,
               ATTRIBUTENAME_LAYOUT_CONTEXT, this.nodeLayoutContext);
      }
      // assign the original settings to all flat entries
      if (layoutDomain == LAYOUTDOMAIN_CONSIDER_SELECTED_GROUPS
            && hasSelectedSubgraph(visualGraphObjectContainer)) {
         // propagate the changes to all selected subgraphs and the
         // contained nodes only
         propagateLayoutContext(getVisualGraphObjectContainer(), context, true, true);
      } else {
         // set global node layout context
         applyDefaultLayoutAttributes(context, getVisualGraphObjectContainer(), true);
         this.nodeLayoutContext = context;
         propagateLayoutContext(getVisualGraphObjectContainer(), context, true, true);
      }
      if (attributableEventsEnabled) {
         addNodeContextOption(fac, added,
               ATTRIBUTENAME_LAYOUT_CONTEXT, context);
      }
   }


   /**
    * Stores the current nodes with their respective association to
    * the node layout attributes.
    */
   private final void saveNodeLayoutAttributes(VisualGraphObjectContainer vgoc) {
      if (vgoc == null) {
         return;
      }
      if (previousNodeLayoutAttributes == null) {
         previousNodeLayoutAttributes = new HashMap();
      }
      Iterator nodes = vgoc.getVisualNodes();
      while (nodes.hasNext()) {
         VisualNode vn = (VisualNode) nodes.next();
         previousNodeLayoutAttributes.put(vn, vn.getLayoutAttributeSet());
         if (vn instanceof VisualGraphObjectContainer) {
            saveNodeLayoutAttributes((VisualGraphObjectContainer) vn);
         }
      }
   }


   /**
    * Clears previously saved node layout attributes.
    */
   private final void clearNodeLayoutAttributes() {
      previousNodeLayoutAttributes = null;
   }


   /**
    * Returns all previously stored node layout attributes associated to a node.
    */
   public final Map getPreviousNodeLayoutAttributeMap() {
      return previousNodeLayoutAttributes;
   }


   /**
    * Stores the current node layout contexts for all nodes.
    */
   private final void saveNodeLayoutContexts(VisualGraphObjectContainer vgoc) {
      if (vgoc == null) {
         return;
      }
      if (previousNodeLayoutContexts == null) {
         previousNodeLayoutContexts = new HashMap();
      }
      Iterator nodes = vgoc.getVisualNodes();
      while (nodes.hasNext()) {
         VisualNode vn = (VisualNode) nodes.next();
         // In the selected-groups domain only selected nodes are saved, but the recursion still
         // descends into every container.
         if (layoutDomain != LAYOUTDOMAIN_CONSIDER_SELECTED_GROUPS
               || vn.getComposite().isSelected()) {
            previousNodeLayoutContexts.put(vn, vn.getNodeLayoutContext());
         }
         if (vn instanceof VisualGraphObjectContainer) {
            saveNodeLayoutContexts((VisualGraphObjectContainer) vn);
         }
      }
   }


   /**
    * Clears previously saved node layout contexts.
    */
   private final void clearNodeLayoutContexts() {
      previousNodeLayoutContexts = null;
   }


   /**
    * Returns all previously stored node layout contexts associated to a node.
    */
   public final Map getPreviousNodeLayoutContextMap() {
      return previousNodeLayoutContexts;
   }


   /**
    * Returns the currently selected edge layout context.  Provide a single selected
    * subgraph to retrieve its own context.
    */
   public final String getEdgeLayoutContext() {
      VisualSubgraph[] selsubgraphs;
      // Same selection rule as getNodeLayoutContext, applied to edge contexts.
      if (layoutDomain == LAYOUTDOMAIN_CONSIDER_SELECTED_GROUPS
            && (selsubgraphs = selectedSubgraphs(visualGraphObjectContainer)).length > 0
            && selsubgraphs[0].getEdgeLayoutContext().length() != 0) {
         return selsubgraphs[0].getEdgeLayoutContext();
      }
      return edgeLayoutContext;
   }


   public void setEdgeLayoutContext(String context) {
      // implicit assures that the context parameter is ok
      if (!layoutService.isValidLayoutContext(context)) {
         strErrorMessage = "Layout Context not found: " + context;
         return;
      }
      // store the current layout
      saveEdgeLayoutAttributes(getVisualGraphObjectContainer());
      saveEdgeLayoutContexts(getVisualGraphObjectContainer());
      try {
         // write the layout settings
         if (attributableEventsEnabled) {
            AttributeFactory fac = AttributeFactory.newInstance();
            AttributeSet added = fac.newAttributeSet();
            Map changes = new HashMap(1);
            setEdgeContextInternal(fac, added, changes, context);
            fireAttributesChanged(added, changes);
         } else {
            setEdgeContextInternal(null, null, null, context);
         }
      } finally {
         // reset the attributes
         clearEdgeLayoutAttributes();
         clearEdgeLayoutContexts();
      }
   }


   /**
    * Internal method for setting edge layout context.
    */
   private final void setEdgeContextInternal(AttributeFactory fac,
         AttributeSet added, Map changes,
         String context) {
      boolean compare;
      switch (layoutDomain) {
         case LAYOUTDOMAIN_CONSIDER_SELECTED_GROUPS: {
            boolean selected = false;
            // ignore if all selected subgraphs have the same edge layout
            // context
            compare = true;
            if (visualGraphObjectContainer != null) {
               SubgraphLayoutContextCompareVisitor comp =
                     new SubgraphLayoutContextCompareVisitor(
                           SubgraphLayoutContextCompareVisitor.COMPARE_EDGELAYOUT |
                                 SubgraphLayoutContextCompareVisitor.COMPARE_SELECTED,
                           context);
               visualGraphObjectContainer.visitSubgraphs(comp);
               compare = comp.isEqual();
               selected = comp.hadSelection();
            }
            // ignore if no selected composite has been visited
            if (compare && selected || this.edgeLayoutContext.equals(context)) {
               return;
            }
            break;
         }
         case LAYOUTDOMAIN_ALL: {
            // ignore if all subgraphs have the same edge layout
            // context
            compare = true;
            if (visualGraphObjectContainer != null) {
               SubgraphLayoutContextCompareVisitor comp =
                     new SubgraphLayoutContextCompareVisitor(
                           SubgraphLayoutContextCompareVisitor.COMPARE_EDGELAYOUT,
                           context);
               visualGraphObjectContainer.visitSubgraphs(comp);
               compare = comp.isEqual();
            }
            if (compare && this.edgeLayoutContext.equals(context)) {
               return;
            }
            break;
         }
      }
      if (attributableEventsEnabled) {
         putEdgeContextOption(changes, ATTRIBUTENAME_LAYOUT_CONTEXT, this.edgeLayoutContext);
      }
      // assign the original settings to all flat entries
      if (layoutDomain == LAYOUTDOMAIN_CONSIDER_SELECTED_GROUPS
            && hasSelectedSubgraph(visualGraphObjectContainer)) {
         // propagate the changes to all selected subgraphs and the
         // contained nodes only
         propagateLayoutContext(getVisualGraphObjectContainer(), context, false, true);
      } else {
         // set global edge layout context
         this.edgeLayoutContext = context;
         propagateLayoutContext(getVisualGraphObjectContainer(), context, false, true);
      }
      if (attributableEventsEnabled) {
         addEdgeContextOption(fac, added, ATTRIBUTENAME_LAYOUT_CONTEXT, context);
      }
   }


   /**
    * Stores the currently existing edges and their respective association to
    * edge layout attributes.
    */
   private final void saveEdgeLayoutAttributes(VisualGraphObjectContainer vgoc) {
      if (vgoc == null) {
         return;
      }
      if (previousEdgeLayoutAttributes == null) {
         previousEdgeLayoutAttributes = new HashMap();
      }
      Iterator edges = vgoc.getVisualEdges();
      while (edges.hasNext()) {
         VisualEdge ve = (VisualEdge) edges.next();
         previousEdgeLayoutAttributes.put(ve, ve.getLayoutAttributeSet());
      }
      // Isolated edges are saved as well as connected ones.
      edges = vgoc.getIsolatedVisualEdges();
      while (edges.hasNext()) {
         VisualEdge ve = (VisualEdge) edges.next();
         previousEdgeLayoutAttributes.put(ve, ve.getLayoutAttributeSet());
      }
      // Recurses into every nested container. A null vgoc returns early, as in the node
      // variant.
      Iterator parents = vgoc.getVisualNodes();
      while (parents.hasNext()) {
         VisualNode parent = null;
         if ((parent = (VisualNode) parents.next()) instanceof VisualGraphObjectContainer) {
            saveEdgeLayoutAttributes((VisualGraphObjectContainer) parent);
         }
      }
   }


   /**
    * Clears previously saved edge layout attributes.
    */
   private final void clearEdgeLayoutAttributes() {
      previousEdgeLayoutAttributes = null;
   }


   /**
    * Returns all previously stored edge layout attributes associated to an edge.
    */
   public final Map getPreviousEdgeLayoutAttributeMap() {
      return previousEdgeLayoutAttributes;
   }


   /**
    * Stores the current edge layout contexts for all nodes.
    */
   private final void saveEdgeLayoutContexts(VisualGraphObjectContainer vgoc) {
      if (vgoc == null) {
         return;
      }
      if (previousEdgeLayoutContexts == null) {
         previousEdgeLayoutContexts = new HashMap();
      }
      Iterator nodes = vgoc.getVisualNodes();
      while (nodes.hasNext()) {
         VisualNode vn = (VisualNode) nodes.next();
         if (layoutDomain != LAYOUTDOMAIN_CONSIDER_SELECTED_GROUPS
               || vn.getComposite().isSelected()) {
            previousEdgeLayoutContexts.put(vn, vn.getEdgeLayoutContext());
         }
         if (vn instanceof VisualGraphObjectContainer) {
            saveEdgeLayoutContexts((VisualGraphObjectContainer) vn);
         }
      }
   }


   /**
    * Clear previously saved edge layout contexts.
    */
   private final void clearEdgeLayoutContexts() {
      previousEdgeLayoutContexts = null;
   }


   /**
    * Returns all previously stored edge layout contexts associated to a node.
    */
   public final Map getPreviousEdgeLayoutContextMap() {
      return previousEdgeLayoutContexts;
   }


   public AttributeSet getNodeDefaultLayoutAttributes(String context) {
      return layoutService.getNodeDefaultLayoutAttributes(context);
   }


   public AttributeSet getEdgeDefaultLayoutAttributes(String context) {
      return layoutService.getEdgeDefaultLayoutAttributes(context);
   }


   public AttributeSet getLayoutAttributeSet(String context) {
      return layoutService.getLayoutAttributeSet(context);
   }


   public boolean setLayoutAttributeSet(String context, AttributeSet attset) {
      if (layoutService.setLayoutAttributeSet(context, attset)) {
         fireAttributesChanged(null, null);
         return true;
      }
      return false;
   }


   public boolean setLayoutAttribute(String context, String name, Object value) {
      if (layoutService.setLayoutAttribute(context, name, value)) {
         fireAttributesChanged(null, null);
         return true;
      }
      return false;
   }


   public Object getLayoutAttribute(String context, String name) {
      if (!layoutService.isValidLayoutContext(context)) {
         // Unknown contexts are read from "None".
         context = "None";
      }
      return layoutService.getLayoutAttribute(context, name);
   }


   public void updateLayoutAttributeSet(String context, AttributeSet set) {
      layoutService.updateLayoutAttributeSet(context, set);
   }


   public boolean error() {
      if (strErrorMessage.length() == 0) {
         return false;
      }
      return true;
   }


   public String getErrorMessage() {
      return strErrorMessage;
   }


   public AttributeSet getLayoutReport(String context) {
      return layoutService.getLayoutReport(context);
   }


   public void addProgressListener(ProgressListener l) {
      layoutService.addProgressListener(l);
   }


   public void removeProgressListener(ProgressListener l) {
      layoutService.removeProgressListener(l);
   }


   private final void putNodeOption(Map changes, String name, Object value) {
      // Key example: "Common options:Nodes:Relayout nodes on change".
      changes.put(ATTRIBUTENAME_GLOBAL_SETTINGS + ":" +
            NODE_OPTIONS + ":" + name, value);
   }


   private final void addNodeOption(AttributeFactory fac, AttributeSet attset,
         String name, Object value) {
      Attribute attr = null;
      // Creates the "Common options" and "Nodes" levels on demand, so several options can go into
      // the same set. Factory errors drop the option without notice.
      AttributeSet oms = (attr = attset.get(ATTRIBUTENAME_GLOBAL_SETTINGS)) != null
            ? (AttributeSet) attr.getValue() : null;
      AttributeSet omsn = null;
      try {
         if (oms == null) {
            oms = fac.newAttributeSet();
            attset.add(fac.newAttribute(LayoutController.ATTRIBUTENAME_GLOBAL_SETTINGS, oms));
         }
         omsn = (attr = oms.get(NODE_OPTIONS)) != null ?
               (AttributeSet) attr.getValue() : null;
         if (omsn == null) {
            omsn = fac.newAttributeSet();
            oms.add(fac.newAttribute(NODE_OPTIONS, omsn));
         }
         omsn.add(fac.newAttribute(name, value));
      } catch (IllegalAttributeException exc) {
         // ignore
      } catch (IllegalNameException exc) {
         // ignore
      } catch (IllegalValueException exc) {
         // ignore
      } catch (ConstraintViolationException exc) {
         // ignore
      }
   }


   private final void putEdgeOption(Map changes, String name, Object value) {
      changes.put(ATTRIBUTENAME_GLOBAL_SETTINGS + ":" +
            EDGE_OPTIONS + ":" + name, value);
   }


   private final void addEdgeOption(AttributeFactory fac, AttributeSet attset,
         String name, Object value) {
      AttributeSet oms = null;
      Attribute attr = null;
      oms = (attr = attset.get(ATTRIBUTENAME_GLOBAL_SETTINGS)) != null ? (AttributeSet) attr
            .getValue() : null;
      AttributeSet omse = null;
      try {
         if (oms == null) {
            oms = fac.newAttributeSet();
            attset.add(fac.newAttribute(LayoutController.ATTRIBUTENAME_GLOBAL_SETTINGS, oms));
         }
         omse = (attr = oms.get(EDGE_OPTIONS)) != null ?
               (AttributeSet) attr.getValue() : null;
         if (omse == null) {
            omse = fac.newAttributeSet();
            oms.add(fac.newAttribute(EDGE_OPTIONS, omse));
         }
         omse.add(fac.newAttribute(name, value));
      } catch (IllegalAttributeException exc) {
         // ignore
      } catch (IllegalNameException exc) {
         // ignore
      } catch (IllegalValueException exc) {
         // ignore
      } catch (ConstraintViolationException exc) {
         // ignore
      }
   }


   private final void putOtherOption(Map changes, String name, Object value) {
      changes.put(ATTRIBUTENAME_GLOBAL_SETTINGS + ":" +
            OTHER_OPTIONS + ":" + name, value);
   }


   private final void addOtherOption(
         AttributeFactory fac, AttributeSet attset,
         String name, Object value) {
      AttributeSet oms = null;
      Attribute attr = null;
      oms = (attr = attset.get(ATTRIBUTENAME_GLOBAL_SETTINGS)) != null ? (AttributeSet) attr
            .getValue() : null;
      AttributeSet omso = null;
      try {
         if (oms == null) {
            oms = fac.newAttributeSet();
            attset.add(fac.newAttribute(LayoutController.ATTRIBUTENAME_GLOBAL_SETTINGS, oms));
         }
         omso = (attr = oms.get(OTHER_OPTIONS)) != null ?
               (AttributeSet) attr.getValue() : null;
         if (omso == null) {
            omso = fac.newAttributeSet();
            oms.add(fac.newAttribute(OTHER_OPTIONS, omso));
         }
         omso.add(fac.newAttribute(name, value));
      } catch (IllegalAttributeException exc) {
         // ignore
      } catch (IllegalNameException exc) {
         // ignore
      } catch (IllegalValueException exc) {
         // ignore
      } catch (ConstraintViolationException exc) {
         // ignore
      }
   }


   private final void putNodeContextOption(Map changes, String name, Object value) {
      // The key path has no "Common options" prefix, for example "Nodes:layout context".
      changes.put(NODE_OPTIONS + ":" + name, value);
   }


   private final void addNodeContextOption(
         AttributeFactory fac, AttributeSet attset, String name, Object value) {
      AttributeSet oms = null;
      Attribute attr = null;
      oms = (attr = attset.get(NODE_OPTIONS)) != null ? (AttributeSet) attr.getValue() : null;
      try {
         if (oms == null) {
            oms = fac.newAttributeSet();
            attset.add(fac.newAttribute(NODE_OPTIONS, oms));
         }
         oms.add(fac.newAttribute(name, value));
      } catch (IllegalAttributeException exc) {
         // ignore
      } catch (IllegalNameException exc) {
         // ignore
      } catch (IllegalValueException exc) {
         // ignore
      } catch (ConstraintViolationException exc) {
         // ignore
      }
   }


   private final void putEdgeContextOption(Map changes, String name, Object value) {
      changes.put(EDGE_OPTIONS + ":" + name, value);
   }


   private final void addEdgeContextOption(
         AttributeFactory fac, AttributeSet attset,
         String name, Object value) {
      AttributeSet oms = null;
      Attribute attr = null;
      oms = (attr = attset.get(EDGE_OPTIONS)) != null ?
            (AttributeSet) attr.getValue() : null;
      try {
         if (oms == null) {
            oms = fac.newAttributeSet();
            attset.add(fac.newAttribute(EDGE_OPTIONS, oms));
         }
         oms.add(fac.newAttribute(name, value));
      } catch (IllegalAttributeException exc) {
         // ignore
      } catch (IllegalNameException exc) {
         // ignore
      } catch (IllegalValueException exc) {
         // ignore
      } catch (ConstraintViolationException exc) {
         // ignore
      }
   }

   /**
    * Die Boundingbox, die gelayoutet werden kann
    *
    * @param subGraph
    */
   protected void setBorder(VisualSubgraph subGraph) {
      // A null subgraph clears the border. Either branch requires the service to be a
      // GraphLayoutService, or the cast fails.
      if (null == subGraph) {
         ((GraphLayoutService) layoutService).border = null;
      } else {
         CompositeGroup compositeGroup = subGraph.getCompositeGroup();
         CoordinateSystem cs = compositeGroup.getCoordinateSystem();
         // Values are floored to whole units. X shrinks by 80 on each side, the top moves by
         // borderTop - 80, and the bottom moves by 80 - borderBottom. Example: an x scale of
         // 0..1000 gives 80..920; a y scale of 0..1000 with both borders 20 gives -60..1060.
         int topleftx = (int) Math.floor(cs.getScaleMinimum(0));
         int toplefty = (int) Math.floor(cs.getScaleMinimum(1));
         int bottomrightx = (int) Math.floor(cs.getScaleMaximum(0));
         int bottomrighty = (int) Math.floor(cs.getScaleMaximum(1));
         compositeGroup.getContentBorderLeft();
         int borderTop = compositeGroup.getContentBorderTop();
         compositeGroup.getContentBorderRight();
         int borderBottom = compositeGroup.getContentBorderBottom();
         // trim the boundary by 80 units
         topleftx += 80;
         toplefty += borderTop - 80;
         bottomrightx -= 80;
         bottomrighty -= borderBottom - 80;
         ((GraphLayoutService) layoutService).border = new Boundary(topleftx, toplefty, bottomrightx, bottomrighty);
      }
   }


   /**
    * Asks the layout service to keep the current route of all edges.
    */
   public void considerCurrentEdgesRoute() {
      considerEdgesRoute(getVisualGraphObjectContainer());
   }


   /**
    * Callback - visit edge recursively.
    */
   private void considerEdgesRoute(VisualGraphObjectContainer vgoc) {
      // Top-level edges come first, then the edges of every nested group. vgoc must not be null.
      Iterator it = vgoc.getVisualEdges();
      while (it.hasNext()) {
         LayoutableEdge edge = (LayoutableEdge) it.next();
         layoutService.keepCurrentEdgesRoute(edge);
      }
      it = vgoc.getVisualNodes();
      while (it.hasNext()) {
         VisualNode vn = null;
         if ((vn = (VisualNode) it.next()) instanceof VisualSubgraph) {
            considerEdgesRoute((VisualSubgraph) vn);
         }
      }
   }

   // ***********************************************************************************
   // Inner classes.
   // ***********************************************************************************

   /**
    * Checks the layouts contexts and notifies whether they are equal or not.
    */
   private class SubgraphLayoutContextCompareVisitor
         implements VisualGraphVisitor {
      /**
       * Bit flags combined with |; for example COMPARE_NODELAYOUT | COMPARE_SELECTED = 5.
       */
      final static int COMPARE_NODELAYOUT = 1;
      final static int COMPARE_EDGELAYOUT = 2;
      final static int COMPARE_SELECTED = 4;
      /**
       * Describes the required flags.
       */
      private final int mode;
      /**
       * Description of the context to compare.
       */
      final private String context;
      /**
       * Flag indicates whether all values are equal or not.
       */
      private boolean equal;
      /**
       * Flag indicates whether any selection occurred.
       */
      private boolean selection;


      SubgraphLayoutContextCompareVisitor(int mode, String context) {
         this.mode = mode;
         this.context = context;
         equal = true;
         selection = false;
      }


      final boolean isEqual() {
         return equal;
      }


      final boolean hadSelection() {
         return selection;
      }


      public int getOrder() {
         return 1;
      }


      public void visit(VisualSubgraph vsg, VisualGraph vg, VisualGraph parent, int depth) {
         // The node comparison takes precedence when both layout bits are set. With
         // COMPARE_SELECTED, unselected subgraphs change neither flag. equal starts as true, so
         // visiting no subgraph counts as equal.
         if ((mode & COMPARE_NODELAYOUT) > 0) {
            if ((mode & COMPARE_SELECTED) == 0) {
               if (!vsg.getNodeLayoutContext().equals(context)) {
                  equal = false;
               }
            } else {
               // consider only selected items, mark that selection occured
               if (vsg.getComposite().isSelected()) {
                  selection = true;
                  if (!vsg.getNodeLayoutContext().equals(context)) {
                     equal = false;
                  }
               }
            }
         } else if ((mode & COMPARE_EDGELAYOUT) > 0) {
            if ((mode & COMPARE_SELECTED) == 0) {
               if (!vsg.getEdgeLayoutContext().equals(context)) {
                  equal = false;
               }
            } else {
               // consider only selected items, mark that selection occured
               if (vsg.getComposite().isSelected()) {
                  selection = true;
                  if (!vsg.getEdgeLayoutContext().equals(context)) {
                     equal = false;
                  }
               }
            }
         }
      }

   }


   /**
    * Visitor der auf jedem Subgraph den Auftrag erteilt ihren definierten Kontext abzuarbeiten
    */
   private class SubgraphLayoutSubgraphsVisitor implements VisualGraphVisitor {

      public int getOrder() {
         return 1;
      }


      public void visit(VisualSubgraph vsg, VisualGraph vg, VisualGraph parent, int depth) {
         // #section - Dynamic layouting
         // Only apply layout operations to selected subgraphs
         if (dynamicNodeLayout
               || layoutDomain == LAYOUTDOMAIN_ALL
               || vsg.getComposite().isSelected()) {
            // set defaults
            onBeginVisualSubgraphLayout(vsg);
            // layout the subgraph
            onLayoutSubgraph(vsg);
            // callback
            onEndVisualSubgraphLayout(vsg);
            // #endsection - Dynamic layouting
         }
      }

   }


   /**
    * Visitor, der auf jedem Subgraph den Auftrag erteilt
    * ihren definierten Context abzuarbeiten
    */
   private class SubgraphLayoutEdgesVisitor implements VisualGraphVisitor {

      public int getOrder() {
         return 1;
      }


      public void visit(VisualSubgraph vsg, VisualGraph vg, VisualGraph parent, int depth) {
         // Every subgraph gets the edge pass, regardless of selection or layout domain.
         onBeginVisualSubgraphEdgeLayout(vsg);
         onLayoutEdgeSubgraph(vsg);
         onEndVisualSubgraphEdgeLayout(vsg);
      }

   }


   /**
    * Trace für LayoutController
    */
   class SubgraphTraceVisitor implements VisualGraphVisitor {

      SubgraphTraceVisitor() {
      }


      public int getOrder() {
         return 0;
      }


      public void visit(VisualSubgraph vgraph, VisualGraph grap, VisualGraph parent, int depth) {
         DebugTraceUtilities.traceLine(makeIndent(depth) +
               "visualsubgraph" +
               " [" + vgraph.getComposite().getName() + " "
               + Debug.hashcode(vgraph.getComposite()) + "]" +
               " bbox=" + vgraph.getComposite().getBoundingBox() +
               " cs=" + vgraph.getComposite().getCoordinateSystem()
         );
         traceNodes(grap, depth);
         traceEdges(grap, depth);
      }

   }

}
