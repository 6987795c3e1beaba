/*
 * A graph vertex holding its incoming and outgoing edges, a dense integer id that Graph uses to
 * index its boolean arrays, and start, end and distance values filled in during graph analysis.
 */
package kd.isc.iscb.util.flow.core.i.arithmetic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class Vertex
{
  private ArrayList<Edge> out = new ArrayList();

  private ArrayList<Edge> in = new ArrayList();
  private String _name;
  private int _id;
  /**
   * Both flags begin true; Edge clears them as edges attach, so a vertex with no edges counts as
   * both start and end until Graph overwrites them.
   */
  private boolean end = true;

  private boolean start = true;
  /**
   * MAX_VALUE marks a vertex the breadth-first passes never reached.
   */
  private int distanceFromStart = Integer.MAX_VALUE;
  private int distanceToEnd = Integer.MAX_VALUE;

  public int getDistanceFromStart() { return this.distanceFromStart; }

  public int getDistanceToEnd() {
    return this.distanceToEnd;
  }

  public void setDistanceFromStart(int distanceFromStart) {
    this.distanceFromStart = distanceFromStart;
  }

  public void setDistanceToEnd(int distanceToEnd) {
    this.distanceToEnd = distanceToEnd;
  }

  boolean isEnd() {
    return this.end;
  }

  boolean isStart() {
    return this.start;
  }

  public Vertex(int id, String name) {
    this._name = name;
    this._id = id;
  }

  public void setEnd(boolean end) {
    this.end = end;
  }

  public void setStart(boolean start) {
    this.start = start;
  }

  public String toString() {
    if (this.start) {
      return new StringBuilder().append("^").append(this._name).append(" -> ").append(this.out).toString();
    }
    return new StringBuilder().append(this._name).append(" -> ").append(this.out).toString();
  }

  void addInComing(Edge e)
  {
    this.in.add(e);
  }

  void addOutGoing(Edge e) {
    this.out.add(e);
  }

  /**
   * Read-only views; only addInComing and addOutGoing change these lists.
   */
  List<Edge> inComing() {
    return Collections.unmodifiableList(this.in);
  }

  List<Edge> outGoing() {
    return Collections.unmodifiableList(this.out);
  }

  String name() {
    return this._name;
  }

  int id() {
    return this._id;
  }
}
