/*
 * Keeps a puzzle level made of map elements, objects placed on them and typed info entries, loads
 * it from and saves it to a text file of "object", "map" and "info" lines, and traces light from
 * each source object into trees of PathNode. rebuildNodes, reached through enableMirror,
 * disableMirror and the flip methods, resets rootNodes, links, collectedItems and pendingItems,
 * puts every target in pendingItems and then expands one root per source. expandNode moves each
 * target reached in its own color from pendingItems to collectedItems, so isSolved turns true once
 * none remain. The trace stays inside minBounds/maxBounds, or inside minMirrored/maxMirrored while
 * mirrored is set, and stops at depth 100. For solutions, buildOrdering turns map elements and the
 * objects on them into a Sequenced, computeSolutions reads a stored one from an info entry, and
 * applyOrder places objects into another level by that ordering.
 */
package com.sydarex.bendthelight.grid;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * A level: map elements, objects placed on them and typed info entries, read from and written to a
 * line-based text file, plus trees of PathNode grown from every light source.
 */
public class Level2 {
  /**
   * Placed Piece objects. addObjectElement refuses a second object at a position that already
   * holds one, so findObjectAt returns the only match for pieces added that way.
   */
  public ArrayList objects;
  /**
   * MapObject tiles. addMapElement keeps at most one per position, and objects normally need one
   * below them.
   */
  public ArrayList mapElements;
  /**
   * Attribute entries, kept at one per type by addInfoElement, which overwrites the value of an
   * existing entry of the same type.
   */
  private ArrayList infoElements;
  public Piece selection = null;
  public boolean modified = false;
  public int currentIndex = 0;
  /**
   * Exclusive limits for tracing and for the collect methods. A node whose tile lies on or beyond
   * either one is not expanded. updateBounds recomputes them from the contents.
   */
  public Offset minBounds;
  public Offset maxBounds;
  /**
   * Selects which pair of limits expandNode and expandNodeFast check: minMirrored/maxMirrored when
   * true, minBounds/maxBounds when false.
   */
  public boolean mirrored = false;
  /**
   * Set by setBounds, which stores the given Offset references as they are, so later changes to
   * those Offsets move these limits too.
   */
  public Offset minMirrored;
  public Offset maxMirrored;
  /**
   * One root PathNode per source, rebuilt from scratch by each rebuildNodes call.
   */
  public ArrayList rootNodes;
  /**
   * TYPE_LIT_TARGET pieces created when a trace of matching color reaches a pending target, read
   * by collectReachable.
   */
  public ArrayList collectedItems;
  /**
   * Targets not yet reached by any trace. An empty list is what isSolved reports as solved.
   */
  public ArrayList pendingItems;
  public ArrayList history;
  public ArrayList historyAlt;
  /**
   * Stored solutions parsed by computeSolutions from the solution info entry.
   */
  public ArrayList solutions;
  /**
   * Ordering of this level built by computeSolutions. applyOrder reads its items to map each slot
   * to a map element, so computeSolutions must run first.
   */
  public Sequenced solution;
  /**
   * One Wire for each parent-child link made during a trace. addChild and addChildLoose search it
   * to refuse repeated links, which is what ends loops in the recursion.
   */
  public ArrayList links;
  public String fileName;
  
  /**
   * The new lists hold the same element references as src, so Piece objects are shared and later
   * moves of a piece show in both levels. Offsets and the selection are copied with their own
   * constructors. fileName, mirrored, currentIndex and solution are not copied and keep their
   * defaults.
   */
  public Level2(Level2 src)
  {
    if(src.objects != null) objects = new ArrayList(src.objects);
    if(src.mapElements != null) mapElements = new ArrayList(src.mapElements);
    if(src.infoElements != null) infoElements = new ArrayList(src.infoElements);
    if(src.history != null) history = new ArrayList(src.history);
    if(src.historyAlt != null) historyAlt = new ArrayList(src.historyAlt);
    if(src.solutions != null) solutions = new ArrayList(src.solutions);
    if(src.minBounds != null) minBounds = new Offset(src.minBounds);
    if(src.maxBounds != null) maxBounds = new Offset(src.maxBounds);
    if(src.minMirrored != null) minMirrored = new Offset(src.minMirrored);
    if(src.maxMirrored != null) maxMirrored = new Offset(src.maxMirrored);
    if(src.rootNodes != null) rootNodes = new ArrayList(src.rootNodes);
    if(src.collectedItems != null) collectedItems = new ArrayList(src.collectedItems);
    if(src.pendingItems != null) pendingItems = new ArrayList(src.pendingItems);
    if(src.links != null) links = new ArrayList(src.links);
    if(src.selection != null) selection = new Piece(src.selection);
  }
  /**
   * Both bound pairs start at the same box from (-10,-24) to (10,24). rootNodes, links,
   * collectedItems and pendingItems stay null until rebuildNodes runs, so tracing results and
   * isSolved need enableMirror or disableMirror to have been called first.
   */
  public Level2(String name)
  {
    this.fileName = name;
    objects = new ArrayList();
    mapElements = new ArrayList();
    infoElements = new ArrayList();
    history = new ArrayList();
    historyAlt = new ArrayList();
    solutions = new ArrayList();
    minBounds = new Offset(-10,-24);
    maxBounds = new Offset(10,24);
    minMirrored = new Offset(-10,-24);
    maxMirrored = new Offset(10,24);
    currentIndex = 0;
  }
  /**
   * Returns -10 when no file name is set, otherwise the result of parseStream. A missing file
   * throws from the FileInputStream constructor and reaches the caller instead of becoming -1.
   */
  public int loadFromFile() throws FileNotFoundException {
    int res = -10;
    if ( fileName != null) {
      FileInputStream fis =new FileInputStream(fileName);
      res = parseStream(fileName, fis);
    }
    return res;
  }

  /**
   * Feeds each line to parseLine and returns 0 after the whole stream is read, or -2 on a read
   * error. Lines parsed before an error stay in the level. FileNotFoundException has to be caught
   * before IOException because it is a subclass of it.
   */
  public int parseStream(String name, InputStream in) {
    int res;
    try {
      BufferedReader rd = new BufferedReader(new InputStreamReader(in),
        8192);
      String line;
      while ((line = rd.readLine()) != null) {
        parseLine(line);
      }
      rd.close();
      res = 0;
    } catch (FileNotFoundException e) {
      Log.e("parseLevelFromFile", "FileNotFound (or directory):"
          + name);
      res = -1;
    } catch (IOException e) {
      Log.e("parseLevelFromFile", "IOException: " + e.getMessage());
      res = -2;
    } finally {
      // Closes the stream whether or not reading failed. A second close after rd.close() is
      // harmless and any error from it is ignored.
      try { in.close(); } catch (IOException e) {}
    }
    return res;
  }
  /**
   * Splits the line on single spaces, needs a keyword plus at least one word, and reads key=value
   * pairs case-insensitively. Pairs without exactly one "=" are skipped, a bad number only logs
   * and leaves that field at its default, a repeated key keeps its last value, and unknown
   * keywords are ignored. For example "map type=3 posx=2 posy=-1" adds a MapObject of type 3 at
   * (2,-1). The add methods' return codes are ignored, so a line for a busy position is dropped
   * silently.
   */
  private void parseLine(String line) {
    String[] words;
    if (!line.isEmpty() && ((words = line.split(" ")).length >= 2)) {
      if (words[0].equalsIgnoreCase("object")) {
        int kind = 0;
        int color = 0;
        Offset position = new Offset(0,0);
        int pinned = 0;
        int dir = 0;
        String[] attr;
        for (int i = 1; i < words.length; i++) {
          attr = words[i].split("=");
          if (attr.length == 2) {
            try {
            if (attr[0].equalsIgnoreCase("type"))
              kind = Integer.parseInt(attr[1]);
            else if (attr[0].equalsIgnoreCase("posx"))
              position.dx = Integer.parseInt(attr[1]);
            else if (attr[0].equalsIgnoreCase("posy"))
              position.dy = Integer.parseInt(attr[1]);
            else if (attr[0].equalsIgnoreCase("color"))
              color = Integer.parseInt(attr[1]);
            else if (attr[0].equalsIgnoreCase("pinned"))
              pinned = Integer.parseInt(attr[1]);
            else if (attr[0].equalsIgnoreCase("dir"))
              dir = Integer.parseInt(attr[1]);
            } catch (NumberFormatException ex) {
              Log.e("Level.parseLine", "NumberFormatException");
            }
          }
        }
        // kinds 11 and 12 may be placed without a map element below them
        addObjectElement(new Piece(kind,position,color,pinned,dir),kind == Piece.TYPE_SOURCE || kind == Piece.TYPE_TARGET ? false : true);
      } else if (words[0].equalsIgnoreCase("map")) {
        int type = 0;
        Offset position = new Offset(0,0);
        String[] attr;
        for (int i = 1; i < words.length; i++) {
          attr = words[i].split("=");
          if (attr.length == 2) {
            try {
            if (attr[0].equalsIgnoreCase("type"))
              type = Integer.parseInt(attr[1]);
            else if (attr[0].equalsIgnoreCase("posx"))
              position.dx = Integer.parseInt(attr[1]);
            else if (attr[0].equalsIgnoreCase("posy"))
              position.dy = Integer.parseInt(attr[1]);
            } catch (NumberFormatException ex) {
              Log.e("Level.parseLine", "NumberFormatException");
            }
          }
        }
        // Added only if no map element already sits at this position.
        addMapElement(new MapObject(type,position));
      } else if (words[0].equalsIgnoreCase("info")) {
        int type = 0;
        // The value has to be a single space-free word with no "=" in it, since the line is split
        // on spaces and a pair like value=a=b has three parts and is skipped.
        String value = "";
        String[] attr;
        for (int i = 1; i < words.length; i++) {
          attr = words[i].split("=");
          if (attr.length == 2) {
            try {
            if (attr[0].equalsIgnoreCase("type"))
              type = Integer.parseInt(attr[1]);
            else if (attr[0].equalsIgnoreCase("value"))
              value = attr[1];
            } catch (NumberFormatException ex) {
              Log.e("Level.parseLine", "NumberFormatException");
            }
          }
        }
        addInfoElement(new Attribute(type, value));
      }
    }
  }
  /**
   * Returns -1 when the list is null, -2 for a null entry, 1 when an entry of the same type
   * existed and its value was overwritten (the passed object itself is not stored), and 0 when the
   * entry was appended.
   */
  public int addInfoElement(Attribute infoElement) 
  {
    int res = 0;
    if(infoElements == null) {
      Log.e("tryToAddInfoElement","infoElements = null");
      res = -1;
    } else if(infoElement == null) {
      Log.e("tryToAddInfoElement","infoElement = null");
      res = -2;      
    } else {
      Iterator it = infoElements.iterator();
      while(it.hasNext()) {
        Attribute e = (Attribute)it.next();
        if(e.type == infoElement.type) {
          e.value = infoElement.value;
          return 1;
        }
      }
      infoElements.add(infoElement);
      res = 0;
    }
    return res;
  }
  /**
   * Returns -1 when the list is null, -2 when another map element has the same coordinates, and 0
   * after appending.
   */
  public int addMapElement(MapObject mapElement) 
  {
    if(mapElements == null) {
      Log.e("tryToAddMapElement","mapElements = null");
      return -1;
    } 
    if(findMapElementAt(mapElement.position) != null) {
      System.out.println("position is busy");
      return -2;
    } 
    mapElements.add(mapElement);
    return 0;
  }
  /**
   * Checks run in order: missing object list (-1), missing map list (-2), another object at the
   * same coordinates (-3), then, only when checkTile is set, no map element below (-4). A busy
   * position therefore reports -3 even when there is no tile. Returns 0 once the object is added.
   */
  public int addObjectElement(Piece objElement, boolean checkTile) 
  {
    if(objects == null) {
      return -1;
    } 
    if(mapElements == null) {
      return -2;
    } 
    if(findObjectAt(objElement.position) != null) {
      System.out.println("position is busy");
      return -3;
    } 
    if(checkTile && findMapElementAt(objElement.position) == null) {
      System.out.println("no map element on that position");
      return -4;
    } 
    objects.add(objElement);
    return 0;
  }
  /**
   * Truncates the file and writes map elements first, then objects, then info entries, one
   * toString line each, skipping null entries. Map lines have to come first, because on reload
   * parseLine adds objects with a tile check and would drop any object whose map element had not
   * been read yet.
   */
  public int saveToFile(String name) {
    int res = -1;
    BufferedWriter wr = null;
    try {
      wr = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
        name, false)), 8192);
      if(mapElements != null) {
        Iterator it = mapElements.iterator();
        while(it.hasNext()) {
          MapObject el = (MapObject)it.next();
          if(el != null) wr.write(el.toString()+"\n");
        }
      }
      if(objects != null) {
        Iterator it = objects.iterator();
        while(it.hasNext()) {
          Piece el = (Piece)it.next();
          if(el != null) wr.write(el.toString()+"\n");
        }
      }
      if(infoElements != null) {
        Iterator it = infoElements.iterator();
        while(it.hasNext()) {
          Attribute el = (Attribute)it.next();
          if(el != null) wr.write(el.toString()+"\n");
        }
      }
      wr.flush();
      wr.close();
      return 0;
    }
      catch (FileNotFoundException fe) {
      Log.e("saveLevelToFile", "File not found (file or directory).");
      fe.printStackTrace();
      res = -1;
    }
      catch (IOException e) {
      Log.e("saveLevelToFile", "IOException: " + e.getMessage());
      e.printStackTrace();
      res = -2;
    }
      catch (SecurityException se) {
      Log.e("saveLevelToFile", "SecurityException: " + se.getMessage());
      se.printStackTrace();
      res = -3;
    }
      finally {
      // Closes the writer if an exception came before the close in the try. Closing it a second
      // time after success has no effect.
      if(wr != null) try { wr.close(); } catch (IOException e) {}
    }
    return res;
  }
  /**
   * Linear scan that compares coordinates only and returns the first object found at them, or
   * null.
   */
  public Piece findObjectAt(Offset position)
  {
    Iterator it = objects.iterator();
    while(it.hasNext()) {
      Piece el = (Piece)it.next();
      if(el.position.dx == position.dx && el.position.dy == position.dy) return el;
    }
    return null;
  }
  /**
   * Same coordinate scan over map elements, returning the first match or null.
   */
  public MapObject findMapElementAt(Offset position)
  {
    Iterator it = mapElements.iterator();
    while(it.hasNext()) {
      MapObject el = (MapObject)it.next();
      if(el.position.dx == position.dx && el.position.dy == position.dy) return el;
    }
    return null;
  }
  /**
   * Starts with min above max so that the first element sets both. It widens the box by 2 in x and
   * 3 in y around each map element and by 1 around each object. For example a single map element
   * at (0,0) gives (-2,-3) to (2,3). If there are no elements at all, min stays above max and
   * every trace stops at its root.
   */
  public void updateBounds()
  {
    minBounds = new Offset(10,24);
    maxBounds = new Offset(-10,-24);

    Iterator it = mapElements.iterator();
    while(it.hasNext()) {
      MapObject el = (MapObject)it.next();
      if(el.position.dx-2 < minBounds.dx) minBounds.dx = el.position.dx-2;
      if(el.position.dy-3 < minBounds.dy) minBounds.dy = el.position.dy-3;
      if(el.position.dx+2 > maxBounds.dx) maxBounds.dx = el.position.dx+2;
      if(el.position.dy+3 > maxBounds.dy) maxBounds.dy = el.position.dy+3;
    }

    it = objects.iterator();
    while(it.hasNext()) {
      Piece el = (Piece)it.next();
      if(el.position.dx-1 < minBounds.dx) minBounds.dx = el.position.dx-1;
      if(el.position.dy-1 < minBounds.dy) minBounds.dy = el.position.dy-1;
      if(el.position.dx+1 > maxBounds.dx) maxBounds.dx = el.position.dx+1;
      if(el.position.dy+1 > maxBounds.dy) maxBounds.dy = el.position.dy+1;
    }
  }


  /**
   * Only takes effect while mirrored is true, and the new limits are not used until the next
   * rebuild.
   */
  public void setBounds(Offset min, Offset max)
  {
    minMirrored = min;
    maxMirrored = max;
  }
  /**
   * Switches to the mirrored limits and retraces every source.
   */
  public void enableMirror()
  {
    mirrored = true;
    rebuildNodes(true);
  }
  /**
   * Switches back to minBounds/maxBounds and retraces.
   */
  public void disableMirror()
  {
    mirrored = false;
    rebuildNodes(true);
  }
  /**
   * The old lists are emptied before being replaced, so anyone still holding them sees them empty.
   * Targets are listed before any source is traced, so a trace from any source can mark them.
   */
  private void rebuildNodes(boolean recursivly)
  {
    if(rootNodes != null) rootNodes.clear();
    if(links != null) links.clear();
    if(collectedItems != null) collectedItems.clear();
    if(pendingItems != null) pendingItems.clear();
    rootNodes = new ArrayList();
    links = new ArrayList();
    collectedItems = new ArrayList();
    pendingItems = new ArrayList();

    Iterator it = objects.iterator();
    while(it.hasNext()) {
      Piece o = (Piece)it.next();
      if(o.kind == Piece.TYPE_TARGET) pendingItems.add(o);
    }

    it = objects.iterator();
    while(it.hasNext()) {
      Piece o = (Piece)it.next();
      if(o.kind == Piece.TYPE_SOURCE) {
        // Each light source starts a root at depth 0, with its own dir and color.
        PathNode rt = new PathNode(o.position, o.dir, o.color, 0);
        rootNodes.add(rt);
        expandNode(rt,rt.depth,false);
      }
    }
  }
  /**
   * Debug dump: one line per node, indented by depth, giving its depth, child count, tile and
   * direction, with recursion capped at 100 levels.
   */
  private void printTree(PathNode node,int depth) 
  {
    if(depth < 100) {
      String gap ="";
      for(int i=0;i<depth;i++) gap += " ";
      System.out.println(gap+node.depth+":"+"Node("+node.children.size()+") "+node.tile.dx+" "+node.tile.dy+"      "+node.dir); 
      final Iterator it = node.children.iterator();
      while(it.hasNext()) {
        final PathNode next = (PathNode)it.next();
        printTree(next,depth+1);
      }
    }
  }
  /**
   * Recursive trace. depth grows on every call, including in-place turns, so turns count toward
   * the 100 limit. The cell val lies half a step along dir and decides what happens next, and a
   * kind not handled below ends the branch. carefully is passed as true after an in-place turn, so
   * a mirror met straight after a turn on the same tile stops the branch instead of turning it
   * again. New nodes are followed only when addChildLoose accepts their link, which stops a ray
   * that comes back along a path it has already taken.
   */
  private void expandNode(PathNode parent, int depth, boolean carefully)
  {
    if(depth >= 100) {
      System.out.println("Exit via 100 break!!!!!!!!!!!!!!!!!!!!!!!!!");
      return;
    }

    if(mirrored) {
      if(parent.tile.dx >= maxMirrored.dx || parent.tile.dy >= maxMirrored.dy || parent.tile.dx <= minMirrored.dx || parent.tile.dy <= minMirrored.dy) return;
    } else {
      if(parent.tile.dx >= maxBounds.dx || parent.tile.dy >= maxBounds.dy || parent.tile.dx <= minBounds.dx || parent.tile.dy <= minBounds.dy) return;
    }

    // Collect pending items of the same color lying on this node's tile
    for(int j = 0; j < pendingItems.size(); j++) {
      Piece item = (Piece)pendingItems.get(j);
      if(parent.color == item.color && parent.tile.equals(item.position)) {
        collectedItems.add(new Piece(Piece.TYPE_LIT_TARGET, item.position, item.color, 0, 0));
        pendingItems.remove(j);
      }
    }
    // Cell between this node and the next one
    Offset off = Offset.offsetFor(parent.dir);
    Offset val = Offset.shifted(new Offset(parent.tile.dx+off.dx/2, parent.tile.dy + off.dy/2));
    // A null from Offset.shifted ends this branch.
    if(val == null) return;
    Piece object = findObjectAt(val);
    // An empty cell lets the ray go one full step further with the same direction and color.
    if(object == null) {
      PathNode n = new PathNode(new Offset(parent.tile.dx+Offset.offsetFor(parent.dir).dx,parent.tile.dy+Offset.offsetFor(parent.dir).dy),parent.dir ,parent.color,depth + 1);
      if(addChildLoose(parent,n,false)) expandNode(n,depth + 1, false);
    } else if(object.kind == Piece.TYPE_MIRROR) {
      if(!carefully) {
        parent.dir = Offset.turnedDirection(Offset.shapeOf(parent.tile),parent.dir);
        parent.color = LevelTables.pickNonZero(parent.color,object.color);
        expandNode(parent,depth + 1, true);
      }
    } else if(object.kind == Piece.TYPE_SPLITTER) {
      // passes straight on and is also turned
      parent.color = LevelTables.pickNonZero(parent.color,object.color);
      PathNode n = new PathNode(new Offset(parent.tile.dx+Offset.offsetFor(parent.dir).dx,parent.tile.dy+Offset.offsetFor(parent.dir).dy),parent.dir ,parent.color,depth + 1);
      if(addChildLoose(parent,n,false)) {
        expandNode(n,depth + 1, false);
        // The turn is applied only after the straight branch is expanded, so that child keeps the
        // incoming direction; the parent node is left holding the turned direction.
        parent.dir = Offset.turnedDirection(Offset.shapeOf(parent.tile),parent.dir);
        expandNode(parent,depth + 1, false);
      }
    } else if(object.kind == 102) {
      // the next node is placed along the direction to the object, keeping the current direction
      parent.color = LevelTables.pickNonZero(parent.color,object.color);
      int dir = parent.dir;
      // Val sits half a step from the tile, so the offset to it is doubled to get a full-step
      // direction index. The child keeps the old direction, and the parent's is put back before the
      // link is made.
      parent.dir = Offset.indexFor((val.dx - parent.tile.dx) * 2, (val.dy - parent.tile.dy) * 2);
      PathNode n = new PathNode(new Offset(parent.tile.dx+Offset.offsetFor(parent.dir).dx,parent.tile.dy+Offset.offsetFor(parent.dir).dy),dir ,parent.color,depth + 1);
      parent.dir = dir;
      if(addChildLoose(parent,n,false)) {
        expandNode(n,depth + 1, false);
      }
    } else if(object.kind == 103) {
      parent.color = LevelTables.pickNonZero(parent.color,object.color);
      // The child is created without a tile. Offset.placeNode sets it from the parent and val
      // before the link check uses that tile.
      PathNode n = new PathNode(null,parent.dir,parent.color,depth + 1);
      Offset.placeNode(n, parent, val);
      if(addChildLoose(parent,n,false)) {
        expandNode(n,depth + 1, false);
      }
    } else if(object.kind == 123) {
      int shape = Offset.shapeOf(parent.tile);
      int side = Offset.entrySide(shape,parent.dir);
      parent.dir = Offset.turnedDirection(shape,parent.dir);
      int color = 0;
      // Unlisted sides give color 0. For the same side, 124 yields one more than 123 does, e.g.
      // SIDE_UP_RIGHT gives 3 here and 4 below.
      if(side == Offset.SIDE_UP_RIGHT) color = LevelTables.COLOR_YELLOW;
      else if(side == Offset.SIDE_UP) color = LevelTables.COLOR_RED;
      else if(side == Offset.SIDE_UP_LEFT) color = LevelTables.COLOR_MAGENTA;
      else if(side == Offset.SIDE_DOWN_LEFT) color = LevelTables.COLOR_BLUE;
      else if(side == Offset.SIDE_DOWN) color = LevelTables.COLOR_CYAN;
      else if(side == Offset.SIDE_DOWN_RIGHT) color = LevelTables.COLOR_LIGHT_GREEN;
      parent.color = LevelTables.pickNonZero(parent.color,color);
      expandNode(parent,depth + 1, true);
    } else if(object.kind == 124) {
      int shape = Offset.shapeOf(parent.tile);
      int side = Offset.entrySide(shape,parent.dir);
      parent.dir = Offset.turnedDirection(shape,parent.dir);
      int color = 0;
      if(side == Offset.SIDE_UP_RIGHT) color = LevelTables.COLOR_LIME;
      else if(side == Offset.SIDE_UP) color = LevelTables.COLOR_ORANGE;
      else if(side == Offset.SIDE_UP_LEFT) color = LevelTables.COLOR_PINK;
      else if(side == Offset.SIDE_DOWN_LEFT) color = LevelTables.COLOR_VIOLET;
      else if(side == Offset.SIDE_DOWN) color = LevelTables.COLOR_SKY_BLUE;
      else if(side == Offset.SIDE_DOWN_RIGHT) color = LevelTables.COLOR_GREEN;
      parent.color = LevelTables.pickNonZero(parent.color,color);
      expandNode(parent,depth + 1, true);
    } else if(object.kind == 125) {
      int shape = Offset.shapeOf(parent.tile);
      int side = Offset.entrySide(shape,parent.dir);
      // Only sides SIDE_UP_RIGHT, SIDE_UP_LEFT and SIDE_DOWN pass a 125; any other ends the trace here.
      if(side != Offset.SIDE_UP_RIGHT && side != Offset.SIDE_UP_LEFT && side != Offset.SIDE_DOWN) return;
      parent.dir = Offset.turnedDirection(shape,parent.dir);
      parent.color = LevelTables.pickNonZero(parent.color,0);
      expandNode(parent,depth + 1, true);
    }
  }

  /**
   * Same trace as expandNode without the carefully flag: a mirror turns on every visit, and kinds
   * 123 to 125 end the branch like any other unhandled kind.
   */
  private void expandNodeFast(PathNode parent, int depth)
  {
    if(depth >= 100) {
      System.out.println("Exit via 100 break!!!!!!!!!!!!!!!!!!!!!!!!!");
      return;
    }

    if(mirrored) {
      if(parent.tile.dx >= maxMirrored.dx || parent.tile.dy >= maxMirrored.dy || parent.tile.dx <= minMirrored.dx || parent.tile.dy <= minMirrored.dy) return;
    } else {
      if(parent.tile.dx >= maxBounds.dx || parent.tile.dy >= maxBounds.dy || parent.tile.dx <= minBounds.dx || parent.tile.dy <= minBounds.dy) return;
    }

    for(int j = 0; j < pendingItems.size(); j++) {
      Piece item = (Piece)pendingItems.get(j);
      if(parent.color == item.color && parent.tile.equals(item.position)) {
        collectedItems.add(new Piece(Piece.TYPE_LIT_TARGET, item.position, item.color, 0, 0));
        pendingItems.remove(j);
      }
    }
    Offset off = Offset.offsetFor(parent.dir);
    Offset val = Offset.shifted(new Offset(parent.tile.dx+off.dx/2, parent.tile.dy + off.dy/2));
    if(val == null) return;
    Piece object = findObjectAt(val);
    if(object == null) {
      PathNode n = new PathNode(new Offset(parent.tile.dx+Offset.offsetFor(parent.dir).dx,parent.tile.dy+Offset.offsetFor(parent.dir).dy),parent.dir ,parent.color,depth + 1);
      if(addChildLoose(parent,n,false)) expandNodeFast(n,depth + 1);
    } else if(object.kind == Piece.TYPE_MIRROR) {
      parent.dir = Offset.turnedDirection(Offset.shapeOf(parent.tile),parent.dir);
      parent.color = LevelTables.pickNonZero(parent.color,object.color);
      expandNodeFast(parent,depth + 1);
    } else if(object.kind == Piece.TYPE_SPLITTER) {
      parent.color = LevelTables.pickNonZero(parent.color,object.color);
      PathNode n = new PathNode(new Offset(parent.tile.dx+Offset.offsetFor(parent.dir).dx,parent.tile.dy+Offset.offsetFor(parent.dir).dy),parent.dir ,parent.color,depth + 1);
      if(addChildLoose(parent,n,false)) {
        expandNodeFast(n,depth + 1);
        parent.dir = Offset.turnedDirection(Offset.shapeOf(parent.tile),parent.dir);
        expandNodeFast(parent,depth + 1);
      }
    } else if(object.kind == 102) {
      parent.color = LevelTables.pickNonZero(parent.color,object.color);
      int dir = parent.dir;
      parent.dir = Offset.indexFor((val.dx - parent.tile.dx) * 2, (val.dy - parent.tile.dy) * 2);
      PathNode n = new PathNode(new Offset(parent.tile.dx+Offset.offsetFor(parent.dir).dx,parent.tile.dy+Offset.offsetFor(parent.dir).dy),dir ,parent.color,depth + 1);
      if(addChildLoose(parent,n,false)) {
        expandNodeFast(n,depth + 1);
      }
    } else if(object.kind == 103) {
      parent.color = LevelTables.pickNonZero(parent.color,object.color);
      PathNode n = new PathNode(null,parent.dir,parent.color,depth + 1);
      Offset.placeNode(n, parent, val);
      if(addChildLoose(parent,n,false)) {
        expandNodeFast(n,depth + 1);
      }
    }
  }
  /**
   * A link is refused only if one already joins the same tile, color and direction at both ends.
   */
  public boolean addChild(PathNode parent, PathNode child, boolean debug)
  {
    boolean add = true;
    Iterator it = links.iterator();
    while(it.hasNext()) {
      Wire l = (Wire)it.next();
      if(l.start.tile.equals(parent.tile) && l.start.color == parent.color &&  l.start.dir == parent.dir) 
      if(l.end.tile.equals(child.tile) && l.end.color == child.color &&  l.end.dir == child.dir) {
        add = false;
        break;
      }
    }
    if(add) {
      // The child list and links are updated together, so the tree and the duplicate check stay in
      // step.
      parent.children.add(child);
      links.add(new Wire(this, parent,child));
    }
    if(debug) {
      if(add) System.out.println("Node "+"("+child.tile.dx+","+child.tile.dy+","+child.color+","+child.dir+")"+" was added as child of "+"("+parent.tile.dx+","+parent.tile.dy+","+parent.color+","+parent.dir+")"+".");
      else System.out.println("Cannot add Node "+"("+child.tile.dx+","+child.tile.dy+","+child.color+","+child.dir+")"+" as child of "+"("+parent.tile.dx+","+parent.tile.dy+","+parent.color+","+parent.dir+")"+".");
    }
    return add;
  }
  /**
   * Looser duplicate check than addChild: parent direction, child color and child direction are
   * ignored. A link is refused when one already runs from the same tile in the same color to the
   * same child tile. For example, two rays of the same color leaving one tile toward the same
   * neighbour make only one link, whatever their directions.
   */
  public boolean addChildLoose(PathNode parent, PathNode child, boolean debug)
  {
    boolean add = true;
    Iterator it = links.iterator();
    while(it.hasNext()) {
      Wire l = (Wire)it.next();
      if(l.start.tile.equals(parent.tile) && l.start.color == parent.color)
      if(l.end.tile.equals(child.tile))
      {
        add = false;
        break;
      }
    }
    if(add) {
      parent.children.add(child);
      links.add(new Wire(this, parent,child));
    }
    if(debug) {
      if(add) System.out.println("Node "+"("+child.tile.dx+","+child.tile.dy+","+child.color+","+child.dir+")"+" was added as child of "+"("+parent.tile.dx+","+parent.tile.dy+","+parent.color+","+parent.dir+")"+".");
      else System.out.println("Cannot add Node "+"("+child.tile.dx+","+child.tile.dy+","+child.color+","+child.dir+")"+" as child of "+"("+parent.tile.dx+","+parent.tile.dy+","+parent.color+","+parent.dir+")"+".");
    }
    return add;
  }
  /**
   * Needs rebuildNodes to have run. Also true when the level has no targets.
   */
  public boolean isSolved()
  {
    return (pendingItems.size() == 0);
  }
  /**
   * Clears dst.objects, copies pinned, source and target pieces without the tile check, then
   * places each ordered object on a map element. For slot i, j ends at the (i+1)-th entry of
   * solution.items that is not -2, counting -1 entries. With items [-2,3,-1,-2,0] and i=1, j skips
   * 0, stops at 1, then moves to 2, so mapElements.get(2) gives the position. Slots whose order
   * value is -1 or less place nothing but still count.
   */
  public void applyOrder(Level2 dst, int[] order)
  {
    dst.objects.clear();
    Iterator it = objects.iterator();
    while(it.hasNext()) {
      Piece obj = (Piece)it.next();
      if(obj.getPinned() == 1 || obj.kind == Piece.TYPE_SOURCE || obj.kind == Piece.TYPE_TARGET) {
        dst.addObjectElement(new Piece(obj), false);
      }
    }
    for(int i=0;i<order.length;i++) {
      if(order[i] > -1) {
        Piece obj = new Piece(((Piece)objects.get(order[i])).encode());
        int j = -1;
        for(int k = 0; k <= i; k++) {
          j++;
          while(((Integer)solution.items.get(j)).intValue() == -2) {
            j++;
          }
        }
        obj.position = new Offset(((MapObject)mapElements.get(j)).position.dx,((MapObject)mapElements.get(j)).position.dy);
        dst.addObjectElement(obj, false);
      }
    }
  }
  /**
   * Debug helper printing the array space-separated on one line.
   */
  public void printArray(int[] arr){
    for(int i=0; i<arr.length; i++){
      System.out.print (arr[i] + " ");
    }
    System.out.println ();
  }
  /**
   * Steps arr to its next lexicographic permutation in place. It finds the rightmost i with arr[i]
   * < arr[i+1], swaps arr[i] with the rightmost larger element and reverses the suffix after i.
   * [1,3,2] becomes [2,1,3]. A non-increasing array, including one with fewer than two elements,
   * is the last permutation: it is left unchanged and false is returned. Repeated values are
   * handled because of the >= and <= comparisons.
   */
  public boolean nextPermutation(int[] arr){
    int i=arr.length - 2;
    while(i>=0 && arr[i]>= arr[i+1]){ i--; }
    if(i<0) {
      return false;
    } else {
      int j= arr.length - 1;
      while(arr[j]<= arr[i]){ j--; }
      int k=arr[i];
      arr[i]=arr[j];
      arr[j]=k;
      int low = i + 1;
      int high = arr.length - 1;
      while(low < high) {
        k=arr[low];
        arr[low]=arr[high];
        arr[high]=k;
        low++;
        high--;
      }
      return true;
    }
  }
  /**
   * Gives one item per map element, in list order: -2 when a pinned object is on it, the index in
   * dst.objects of the first piece isSameAs the unpinned object on it, or -1 when nothing is there
   * or no match is found. computeSolutions passes this level as dst.
   */
  public Sequenced buildOrdering(Level2 dst)
  {
    Sequenced seq = new Sequenced();
    ArrayList items = seq.items;
    Iterator it = mapElements.iterator();
    while(it.hasNext()) {
      MapObject mobj = (MapObject)it.next();
      boolean added = false;
      Iterator ito = objects.iterator();
      while(ito.hasNext()) {
        Piece obj = (Piece)ito.next();
        if(mobj.position.dx == obj.position.dx && mobj.position.dy == obj.position.dy) {
          if(obj.getPinned() == 0) {
            for(int i=0;i<dst.objects.size();i++) {
              if(obj.isSameAs((Piece)dst.objects.get(i))) {
                items.add(Integer.valueOf(i));
                added = true;
                break;
              }
            }
          } else {
            items.add(Integer.valueOf(-2));
            added = true;
          }
        }
      }
      if(!added) {
        items.add(Integer.valueOf(-1));
      }
    }
    return seq;
  }
  /**
   * Depth-first walk that adds the half-step cell ahead of each node once, when it has a map
   * element but no object on it. It always checks minBounds/maxBounds, even while mirrored, and a
   * node outside them ends its whole subtree. Duplicate detection relies on Offset's equals
   * through contains.
   */
  public void collectBorderPoints(PathNode node, ArrayList dst)
  {
    Offset val;

    if(node.tile.dx >= maxBounds.dx || node.tile.dy >= maxBounds.dy || node.tile.dx <= minBounds.dx || node.tile.dy <= minBounds.dy) return;

    Offset off = Offset.offsetFor(node.dir);
    val = Offset.shifted(new Offset(node.tile.dx+off.dx/2, node.tile.dy + off.dy/2));

    MapObject g = findMapElementAt(val);
    Piece o = findObjectAt(val);

    if(g != null && o == null && !dst.contains(val)) dst.add(val);

    Iterator it = node.children.iterator();
    while(it.hasNext()) {
      PathNode c = (PathNode)it.next();
      collectBorderPoints(c, dst);
    }
  }
  /**
   * Gathers free cells ahead of nodes into buf like collectBorderPoints. When a lit target of the
   * node's color lies one full step ahead, every cell in buf moves into dst (skipping ones already
   * there) and buf is cleared. buf is shared across the whole depth-first walk, so cells gathered
   * on earlier branches are moved too.
   */
  public void collectReachable(PathNode node, ArrayList dst, ArrayList buf)
  {
    if(node.tile.dx >= maxBounds.dx || node.tile.dy >= maxBounds.dy || node.tile.dx <= minBounds.dx || node.tile.dy <= minBounds.dy) return;

    Offset off = Offset.offsetFor(node.dir);
    Offset val = Offset.shifted(new Offset(node.tile.dx+off.dx/2, node.tile.dy + off.dy/2));
    MapObject g = findMapElementAt(val);
    Piece o = findObjectAt(val);
    if(g != null && o == null && !buf.contains(val)) buf.add(val);

    Iterator it = collectedItems.iterator();
    while(it.hasNext()) {
      Piece item = (Piece)it.next();
      if(item.position.dx == (node.tile.dx+off.dx) && item.position.dy == (node.tile.dy + off.dy) && item.color == node.color) {
        Iterator itt = buf.iterator();
        while(itt.hasNext()) {
          Offset el = (Offset)itt.next();
          if(dst.contains(el)) continue;
          dst.add(el);
        }
        buf.clear();
        break;
      }
    }

    it = node.children.iterator();
    while(it.hasNext()) {
      PathNode c = (PathNode)it.next();
      collectReachable(c, dst, buf);
    }
    return;
  }
  /**
   * Returns the first entry of the given type, or null. Needs infoElements to be non-null.
   */
  public Attribute findInfoElement(int type)
  {
    Iterator it = infoElements.iterator();
    while(it.hasNext()) {
      Attribute a = (Attribute)it.next();
      if(a.type == type) return a;
    }
    return null;
  }
  /**
   * Renumbers the colors of objects: each distinct nonzero color, in order of first appearance,
   * takes the mpt entry at its position in that order, and color 0 is left alone. With colors
   * 5,0,7,5 and mpt [2,9], the list returned is [5,7] and the colors become 2,0,9,2. mpt needs at
   * least as many entries as there are distinct colors.
   */
  public ArrayList remapIndices(ArrayList mpt)
  {
    ArrayList ind = new ArrayList();
    Iterator it = objects.iterator();
    while(it.hasNext()) {
      Piece o = (Piece)it.next();
      if(o.color != 0) {
        if(!ind.contains(o.color)) ind.add(Integer.valueOf(o.color));
        o.color = ((Integer)mpt.get(ind.indexOf(o.color))).intValue();
      }
    }
    return ind;
  }
  /**
   * Same renumbering, but it continues the caller's ind list, so colors seen in earlier calls keep
   * their slots and new ones are appended to it.
   */
  public void remapIndicesInPlace(ArrayList mpt,ArrayList ind)
  {
    Iterator it = objects.iterator();
    while(it.hasNext()) {
      Piece o = (Piece)it.next();
      if(o.color != 0) {
        if(!ind.contains(o.color)) ind.add(Integer.valueOf(o.color));
        o.color = ((Integer)mpt.get(ind.indexOf(o.color))).intValue();
      }
    }
  }
  /**
   * Always rebuilds solution against this level itself. The stored solution entry is read as
   * ";"-separated integers, and a non-number throws NumberFormatException to the caller. At most
   * one Sequenced is added.
   */
  public void computeSolutions()
  {
    solutions.clear();
    solution = buildOrdering(this);
    Attribute a = findInfoElement(Attribute.TYPE_SOLUTION);
    if(a != null) {
      String[] parts = a.value.split(";");
      int i = parts.length;
      Sequenced seq = new Sequenced();
      for(int j=0;j<i;j++) seq.items.add(Integer.valueOf(Integer.parseInt(parts[j])));
      solutions.add(seq);
    }
  }
  /**
   * For each source it takes the line through the source's position along its direction, with
   * slope k and intercept c, and d, the distance of that line from the origin. d is divided by a
   * unit of 1 for left and right directions and of 0.6324555 otherwise, and rounded. Results other
   * than 1 are halved rounding up, for example 5 becomes 3 and 4 becomes 2. A direction with no
   * letter gives an empty letter, and a zero dx gives length 0. Labels are sorted as strings, so
   * "10A" comes before "2B".
   */
  public String describeLabels()
  {
    StringBuffer buf = new StringBuffer();
    Iterator it;
    ArrayList segs = new ArrayList();

    it = objects.iterator();
    while(it.hasNext()) {
      Piece o = (Piece)it.next();
      if(o.kind == Piece.TYPE_SOURCE) {
        Offset off = Offset.offsetFor(o.dir);
        double k = off.dx == 0 ? 0 : off.dy/off.dx;
        double c = off.dx == 0 ? 0 : (off.dx*o.position.dy-off.dy*o.position.dx)/off.dx;
        double d = Math.abs(c/Math.sqrt(k*k+1));
        double min = 0.6324555;
        if(o.dir == Offset.DIR_LEFT || o.dir == Offset.DIR_RIGHT) min = 1;
        int len = (int)Math.round(d/min);

        if(len != 1) len = (len+1)/2;

        String letter = "";
        if(o.dir == Offset.DIR_DOWN_LEFT) letter = "A";
        else if(o.dir == Offset.DIR_DOWN_RIGHT) letter = "B";
        else if(o.dir == Offset.DIR_RIGHT) letter = "C";
        else if(o.dir == Offset.DIR_UP_RIGHT) letter = "D";
        else if(o.dir == Offset.DIR_UP_LEFT) letter = "E";
        else if(o.dir == Offset.DIR_LEFT) letter = "F";

        String seg = ""+len+letter;

        segs.add(seg);
      }
    }
    Collections.sort(segs);
    it = segs.iterator();
    while(it.hasNext()) {
      String seg = (String)it.next();
      buf.append(seg);
      buf.append(" ");
    }
    return buf.toString();
  }
  /**
   * Only objects move; map elements keep their positions. Light source directions swap
   * DIR_DOWN_LEFT/DIR_DOWN_RIGHT, DIR_RIGHT/DIR_LEFT and DIR_UP_RIGHT/DIR_UP_LEFT. Flipping twice restores them, but mirroring stays on.
   */
  public void flipHorizontal()
  {
    Iterator it = objects.iterator();
    while(it.hasNext()) {
      Piece o = (Piece)it.next();
      // Positions change in place, so a level made from this one with the copy constructor sees
      // the same moves, because both lists hold the same Piece objects.
      o.position.dx = -o.position.dx;
      if(o.kind == Piece.TYPE_SOURCE) {
        if(o.dir == Offset.DIR_DOWN_LEFT) o.dir = Offset.DIR_DOWN_RIGHT;
        else if(o.dir == Offset.DIR_DOWN_RIGHT) o.dir = Offset.DIR_DOWN_LEFT;
        else if(o.dir == Offset.DIR_RIGHT) o.dir = Offset.DIR_LEFT;
        else if(o.dir == Offset.DIR_UP_RIGHT) o.dir = Offset.DIR_UP_LEFT;
        else if(o.dir == Offset.DIR_UP_LEFT) o.dir = Offset.DIR_UP_RIGHT;
        else if(o.dir == Offset.DIR_LEFT) o.dir = Offset.DIR_RIGHT;
      }
    }
    enableMirror();
  }
  /**
   * Negates every object's y, swaps up and down for diagonal source directions, then turns
   * mirroring on and retraces. As with the horizontal flip, map elements stay where they are.
   */
  public void flipVertical()
  {
    Iterator it = objects.iterator();
    while(it.hasNext()) {
      Piece o = (Piece)it.next();
      // A vertical flip leaves DIR_RIGHT and DIR_LEFT unchanged.
      o.position.dy = -o.position.dy;
      if(o.kind == Piece.TYPE_SOURCE) {
        if(o.dir == Offset.DIR_DOWN_LEFT) o.dir = Offset.DIR_UP_LEFT;
        else if(o.dir == Offset.DIR_DOWN_RIGHT) o.dir = Offset.DIR_UP_RIGHT;
        else if(o.dir == Offset.DIR_UP_RIGHT) o.dir = Offset.DIR_DOWN_RIGHT;
        else if(o.dir == Offset.DIR_UP_LEFT) o.dir = Offset.DIR_DOWN_LEFT;
      }
    }
    enableMirror();
  }
  /**
   * Drops every list. After this, methods that iterate objects, mapElements, infoElements or the
   * trace lists cannot be used until those are set again. fileName and the bounds are kept.
   */
  public void releaseData()
  {
    objects = null;
    mapElements = null;
    infoElements = null;
    selection = null;
    rootNodes = null;
    collectedItems = null;
    pendingItems = null;
    solutions = null;
    links = null;
    history = null;
    historyAlt = null;
  }
}
