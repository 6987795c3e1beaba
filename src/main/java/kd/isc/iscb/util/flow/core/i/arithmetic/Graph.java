/*
 * Builds a vertex-and-edge copy of a parent node's children and transitions, marks edges that
 * close cycles as backward, and writes that mark back onto the matching TransitionImpl objects.
 * The constructor's order matters. init builds the graph, and wfs and bwfs fill the distances that
 * the dfs loop uses to pick which cycle edges to mark. dfs2 then clears marks on paths that reach
 * an end, and updateFlow copies the result out. The queries mostly walk forward edges only.
 */
package kd.isc.iscb.util.flow.core.i.arithmetic;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import kd.isc.iscb.util.flow.core.i.model.FlowImpl;
import kd.isc.iscb.util.flow.core.i.model.NodeImpl;
import kd.isc.iscb.util.flow.core.i.model.TransitionImpl;

public class Graph
{
  private LinkedHashMap<String, Vertex> nodes = new LinkedHashMap();
  /**
   * Vertices flagged start right after init; later backward marks can flag more starts, but this
   * list is never extended.
   */
  private ArrayList<Vertex> starts;

  public Graph(NodeImpl parent) {
    init(parent);
    wfs();
    bwfs();
    while (dfs() != null);
    dfs2();
    updateFlow(parent);
  }

  /**
   * For each vertex, collects the targets of its backward edges and flags the outgoing transitions
   * of the same flow node that point to them. Self-loop transitions are never flagged, since init
   * builds no edge for them.
   */
  private void updateFlow(NodeImpl parent) {
    FlowImpl flow = parent.getFlow();
    HashSet backwards = new HashSet();
    for (Vertex v : this.nodes.values()) {
      backwards.clear();
      for (Edge e : v.outGoing()) {
        if (e.isBackward()) {
          backwards.add(e.getTo().name());
        }
      }
      for (TransitionImpl t : flow.getNode(v.name()).getOutGoing())
        if (backwards.contains(t.getTarget().getId()))
          t.setBackward();
    }
  }

  /**
   * Depth-first over forward edges only; both names must be vertices. For A->B->C with B->A
   * backward, reach(A,C) is true and reach(B,A) is false.
   */
  public boolean reach(String from, String to)
  {
    boolean[] visited = new boolean[this.nodes.size()];
    Vertex start = this.nodes.get(from);
    Vertex end = this.nodes.get(to);
    return reach(start, end, visited);
  }

  /**
   * Names every vertex with a forward path into to, found by recursing over incoming edges, or
   * returns null when to is not a vertex.
   */
  public Set<String> findPriors(String to) {
    Vertex target = this.nodes.get(to);
    if (target == null) return null;
    HashSet priors = new HashSet(this.nodes.size());
    findPriors(target, priors);
    return priors;
  }

  /**
   * Mirror of findPriors over outgoing forward edges; Set.add doubles as the visited check, so
   * each vertex is expanded once.
   */
  public Set<String> findNexts(String from) {
    Vertex source = this.nodes.get(from);
    if (source == null) return null;
    HashSet nexts = new HashSet(this.nodes.size());
    findNexts(source, nexts);
    return nexts;
  }

  private void findNexts(Vertex source, HashSet<String> nexts) {
    for (Edge e : source.outGoing()) {
      if (e.isBackward()) {
        continue;
      }
      Vertex to = e.getTo();
      if (nexts.add(to.name()))
        findNexts(to, nexts);
    }
  }

  private void findPriors(Vertex target, HashSet<String> priors)
  {
    for (Edge e : target.inComing()) {
      if (e.isBackward()) {
        continue;
      }
      Vertex from = e.getFrom();
      if (priors.add(from.name()))
        findPriors(from, priors);
    }
  }

  /**
   * Unlike findPriors, this follows backward edges too, so on a cycle the target can appear in its
   * own result; target must name a vertex.
   */
  public Set<String> findAllPriors(String target)
  {
    Set priors = new HashSet();
    findAllPriors(target, priors);
    return priors;
  }

  private void findAllPriors(String target, Set<String> priors) {
    Vertex to = this.nodes.get(target);
    for (Edge e : to.inComing()) {
      Vertex from = e.getFrom();
      String id = from.name();
      if (priors.add(id))
        findAllPriors(id, priors);
    }
  }

  private boolean reach(Vertex start, Vertex end, boolean[] visited) {
    if (start == end) return true;
    visited[start.id()] = true;
    for (Edge e : start.outGoing()) {
      if ((e.isBackward()) || (visited[e.getTo().id()]))
        continue;
      if (reach(e.getTo(), end, visited)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Vertex ids are positions in the parent's child list, and every transition target must be one
   * of those children.
   */
  private void init(NodeImpl parent) {
    List nodes = parent.getChildren();
    String[] names = new String[nodes.size()];
    boolean[] start = new boolean[nodes.size()];
    boolean[] end = new boolean[nodes.size()];
    String[][] trans = new String[nodes.size()][];
    for (int i = 0; i < nodes.size(); i++) {
      NodeImpl node = (NodeImpl)nodes.get(i);
      String name = node.getId();
      names[i] = name;
      start[i] = node.isStart();
      end[i] = node.isEnd();
      List transitions = node.getOutGoing();
      String[] outGoing = new String[transitions.size()];
      for (int j = 0; j < transitions.size(); j++) {
        outGoing[j] = ((TransitionImpl)transitions.get(j)).getTarget().getId();
      }
      trans[i] = outGoing;
    }
    init(names, start, end, trans);
  }

  private void init(String[] names, boolean[] start, boolean[] end, String[][] trans) {
    for (int i = 0; i < names.length; i++) {
      this.nodes.put(names[i], new Vertex(i, names[i]));
    }
    for (int j = 0; j < trans.length; j++) {
      String from = names[j];
      for (String to : trans[j]) {
        // A node that transitions to itself gets no edge.
        if (from.equals(to))
          continue;
        new Edge(this.nodes.get(from), this.nodes.get(to));
      }

    }

    this.starts = new ArrayList(4);
    for (int i = 0; i < names.length; i++) {
      Vertex v = this.nodes.get(names[i]);
      // These flags replace what Edge set while edges were attached, so start and end come from
      // the node model, not from edge counts.
      v.setEnd(end[i]);
      v.setStart(start[i]);
      if (v.isStart())
        this.starts.add(v);
    }
  }

  /**
   * One detection pass from every vertex now flagged start, including vertices made start by
   * earlier backward marks; visited is shared across roots.
   */
  private Vertex dfs()
  {
    boolean[] visited = new boolean[this.nodes.size()];
    boolean[] cycle = new boolean[this.nodes.size()];
    Vertex[] stack = new Vertex[this.nodes.size()];
    boolean[] visitedStack = new boolean[this.nodes.size()];
    for (Vertex v : this.nodes.values()) {
      if (v.isStart()) {
        dfs(v, visited, cycle, stack, visitedStack, 0);
      }
    }
    return takeCycleVertex(cycle);
  }

  /**
   * Among cycle vertices with an edge leaving the cycle set, picks the one farthest from a start,
   * with ties going to the one nearest an end. For example, at distances 2 and 3 the latter wins;
   * at 3 and 3 with distances to end 4 and 1, the latter wins. Its edges into cycle vertices
   * become backward.
   */
  private Vertex takeCycleVertex(boolean[] cycle)
  {
    Vertex selected = null;
    for (Vertex v : this.nodes.values()) {
      if (!cycle[v.id()])
      {
        continue;
      }boolean hasExits = false;
      for (Edge e : v.outGoing()) {
        if (cycle[e.getTo().id()])
          continue;
        hasExits = true;
        break;
      }
      if (!hasExits)
      {
        continue;
      }if (selected == null) {
        selected = v;
      } else {
        int a = v.getDistanceFromStart();
        int b = selected.getDistanceFromStart();
        if ((a > b) || ((a == b) && (v.getDistanceToEnd() < selected.getDistanceToEnd())))
        {
          selected = v;
        }
      }
    }
    if (selected != null) {
      for (Edge e : selected.outGoing()) {
        if (cycle[e.getTo().id()])
          e.setBackward();
      }
    }
    return selected;
  }

  /**
   * Reaching a vertex still on the path marks the stack from the top down to it as a cycle. A
   * child's cycle mark is then copied to its parent, so ancestors of a cycle are marked too.
   */
  private void dfs(Vertex v, boolean[] visited, boolean[] cycle, Vertex[] stack, boolean[] visitedStack, int depth)
  {
    if (visited[v.id()]) {
      if (visitedStack[v.id()]) {
        for (int i = depth - 1; i >= 0; i--) {
          cycle[stack[i].id()] = true;
          if (stack[i] == v) break;
        }
      }
      return;
    }
    visitedStack[v.id()] = true;
    visited[v.id()] = true;
    stack[(depth++)] = v;
    for (Edge e : v.outGoing()) {
      if (e.isBackward())
        continue;
      Vertex to = e.getTo();
      dfs(to, visited, cycle, stack, visitedStack, depth);
      if (cycle[to.id()])
        cycle[v.id()] = true;
    }
    visitedStack[v.id()] = false;
  }

  /**
   * Breadth-first over all edges from every start, so distanceFromStart is the fewest edges from
   * any start; unreached vertices keep MAX_VALUE.
   */
  private void wfs() {
    boolean[] visited = new boolean[this.nodes.size()];
    LinkedList queue = new LinkedList();
    for (Vertex v : this.nodes.values()) {
      if (v.isStart()) {
        v.setDistanceFromStart(0);
        queue.add(v);
        visited[v.id()] = true;
      }
    }
    while (queue.size() > 0) {
      Vertex v = (Vertex)queue.removeFirst();
      int distance = v.getDistanceFromStart() + 1;
      for (Edge e : v.outGoing()) {
        Vertex to = e.getTo();
        if (visited[to.id()])
          continue;
        visited[to.id()] = true;
        to.setDistanceFromStart(distance);
        queue.addLast(to);
      }
    }
  }

  /**
   * Same as wfs, but walking incoming edges back from end vertices.
   */
  private void bwfs() {
    boolean[] visited = new boolean[this.nodes.size()];
    LinkedList queue = new LinkedList();
    for (Vertex v : this.nodes.values()) {
      if (v.isEnd()) {
        v.setDistanceToEnd(0);
        queue.add(v);
        visited[v.id()] = true;
      }
    }
    while (queue.size() > 0) {
      Vertex v = (Vertex)queue.removeFirst();
      int distance = v.getDistanceToEnd() + 1;
      for (Edge e : v.inComing()) {
        Vertex from = e.getFrom();
        if (visited[from.id()])
          continue;
        visited[from.id()] = true;
        from.setDistanceToEnd(distance);
        queue.addLast(from);
      }
    }
  }

  public String toString() {
    return this.nodes.values().toString();
  }

  /**
   * Begins only from the starts list and follows every edge, backward or not; end vertices count
   * as visited and forward.
   */
  private void dfs2() {
    boolean[] visited = new boolean[this.nodes.size()];
    boolean[] forward = new boolean[this.nodes.size()];
    HashSet vStack = new HashSet();
    HashSet eStack = new HashSet();
    for (Vertex v : this.starts)
      dfs2(v, visited, forward, vStack, eStack);
  }

  private void dfs2(Vertex v, boolean[] visited, boolean[] forward, HashSet<Vertex> vStack, HashSet<Edge> eStack)
  {
    int index = v.id();
    checkEnd(v, visited, forward, index);
    if (visited[index]) {
      scanVisitedPath(v, forward, vStack, eStack, index);
      return;
    }
    visited[index] = true;
    vStack.add(v);
    for (Edge e : v.outGoing()) {
      eStack.add(e);
      dfs2(e.getTo(), visited, forward, vStack, eStack);
      eStack.remove(e);
    }
    vStack.remove(v);
  }

  /**
   * When the path reaches an earlier forward vertex not on the path, every vertex on the path
   * becomes forward and every edge on it loses its backward mark. Returning to a vertex on the
   * path changes nothing.
   */
  private void scanVisitedPath(Vertex v, boolean[] forward, HashSet<Vertex> vStack, HashSet<Edge> eStack, int index) {
    if ((vStack.contains(v)) || (!forward[index])) return;
    for (Vertex s : vStack)
      forward[s.id()] = true;
    for (Edge e : eStack)
      e.setNotBackward();
  }

  private void checkEnd(Vertex v, boolean[] visited, boolean[] forward, int index)
  {
    if (v.isEnd()) {
      visited[index] = true;
      forward[index] = true;
    }
  }

  /**
   * Breadth-first names from all start vertices over every edge; repeats are queued but skipped on
   * removal, so each name appears once.
   */
  public List<String> wfsVisit()
  {
    List list = new ArrayList(this.nodes.size());
    LinkedList queue = new LinkedList();
    for (Vertex v : this.nodes.values()) {
      if (v.isStart()) {
        queue.add(v);
      }
    }
    boolean[] visited = new boolean[this.nodes.size()];
    while (!queue.isEmpty()) {
      Vertex v = (Vertex)queue.removeFirst();
      if (visited[v.id()])
        continue;
      visited[v.id()] = true;
      list.add(v.name());
      for (Edge e : v.outGoing())
        queue.add(e.getTo());
    }
    return list;
  }
}
