package com.fensanix.graph.layout;

import com.fensanix.graphics.Coordinate;

import java.util.ArrayList;

/**
 * Provides static methods to deal with the segment coordinates of curved-edges
 * during dynamic layout
 */
public class CurvedEdgeUtilities {
  /**
   * Private so no instance can be made; every member is static.
   */
  private CurvedEdgeUtilities() {
    // Ensures the class can only be used in a static manner
    // as all methods are intended to be static.
  }

  /**
   * Creates a list of Coordinates from the passed array of coordinates and sets
   * the new Coordinate chain to an Edge via setCoordinates.
   *
   * The passed coordinates array is supposed to contain 2 start point
   * 2 MidPoints and 2 end coordinates
   * These are ideally setup as follows:
   * coordinates[0] start point
   * coordinates[1] static startPoint offset (x of this and y of coordinates[0]             x equal offset)
   * coordinates[2] 1st midpoint (x of this and y of coordinates[0]                         x equal midpoint)
   * coordinates[3] 2nd midpoint (x of this and y of coordinates[size-2]                    y equal midpoint)
   * coordinates[4] static endPoint offset (x of this and y of coordinates[size-2]          x equal offset)
   * coordinates[5] end point
   * @param edge
   * @param coordinates
   */
  public final static void applyCoordinates2CurvedEdge(LayoutableEdge edge, Coordinate [] coordinates)
  {
      // Gets coordinates[0], one bond point per loop pass, then the last coordinate. For six
      // inputs that is four points. Needs at least two coordinates, or the index reads below
      // throw.
      ArrayList seg2setList = new ArrayList(coordinates.length);
      ArrayList seg2setListStatic = new ArrayList(coordinates.length);
      seg2setList.add(coordinates[0]);
      seg2setListStatic.add(new Coordinate (coordinates[1].components[0],  coordinates[0].components[1]));

      // Steps over pairs (1,2), (3,4) and so on. With six inputs, i is 0 and 2. With five inputs,
      // only i = 0 runs.
      for (int i=0; i < coordinates.length-3; i+=2)
      {
        Coordinate pred = coordinates[i];
        Coordinate current = coordinates[i+1];
        Coordinate succ = coordinates[i+2];
        Coordinate succsucc = coordinates[i+3];

          //bondpoint
          seg2setList.add(new Coordinate(current.components[0], (int)Math.round((current.components[1] + succ.components[1]) / 2.0)));
          //midpointdy
          seg2setListStatic.add(new Coordinate(current.components[0], (int)Math.round((current.components[1] + succ.components[1]) / 2.0)));
          seg2setListStatic.add(new Coordinate(current.components[0], (int)Math.round((current.components[1] + succ.components[1]) / 2.0)));
      }

      seg2setList.add(coordinates[coordinates.length-1]);
      seg2setListStatic.add(new Coordinate(coordinates[coordinates.length-2].components[0], coordinates[coordinates.length-1].components[1]));

      Coordinate[] seg2set = new Coordinate[seg2setList.size()];
      seg2setList.toArray(seg2set);
      Coordinate[] seg2setSta = new Coordinate[seg2setListStatic.size()];
      seg2setListStatic.toArray(seg2setSta);

      // Only the bond-point chain is handed to the edge.
      edge.setCoordinates(seg2set);
  }

}
