/*
 * Finds a shortest route between two cells by breadth-first wave filling: each reached cell
 * records its step count in mFillMap. The route is then traced back from the finish by following
 * counts that drop by one. The forward pass moves with MazeMap.isCanMove; the trace back uses the
 * current cell's wall tests.
 */
package com.ixvara.maze.commons;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import com.ixvara.maze.commons.MazeDynamicObject.DIRECTION;
import com.ixvara.maze.commons.MazeMap.Coord;

public class PathFinder {
    private Coord mStart;
    private Coord mFinish;
    private MazeMap mMap;
    private int[][] mFillMap;
    /**
     * A FIFO queue, so cells are expanded in order of distance from the start.
     */
    private Queue<Coord> mBuf = new LinkedList<Coord>();

    public PathFinder(MazeMap map, Coord start, Coord finish) {
        mMap = map;
        mFillMap = new int[map.getWidth()][map.getHeight()];
        mStart = start;
        mFinish = finish;
    }

    public PathFinder(MazeMap map) {
        this(map, map.getStart(), map.getFinish());
    }

    /**
     * Accepts a cell only if this count is lower than the one recorded, which also stops the same
     * cell being queued again at an equal distance.
     */
    private void push(Coord p, int n) {
        if (mFillMap[p.x][p.y] > n) {
            mFillMap[p.x][p.y] = n;
            mBuf.add(p);
        }
    }

    /**
     * Resets the fill on every call, so one finder can run repeatedly. The result runs from start
     * to finish inclusive: a route of 3 moves holds 4 coords, and a start equal to the finish
     * gives only that cell. An unreachable finish gives null.
     */
    public List<Coord> find() {
        int height = mMap.getHeight();
        int width = mMap.getWidth();

        for(int i = 0 ; i < mFillMap.length ; i ++){
            Arrays.fill(mFillMap[i], Integer.MAX_VALUE);
        }

        List<Coord> path = new ArrayList<Coord>();
        push(mStart, 0);
        while (true) {
            Coord p = mBuf.poll();
            if (p == null) {
                if (mFillMap[mFinish.x][mFinish.y] != Integer.MAX_VALUE) {
                    path.add(mFinish);
                    int i = mFinish.x, j = mFinish.y;
                    int n = mFillMap[mFinish.x][mFinish.y];
                    // Each step looks for a neighbour holding n-1 whose shared wall is open; when
                    // several qualify, below, above, right and left are tried in that order.
                    while (i != mStart.x || j != mStart.y) {
                        n--;
                        if (j < height - 1 && mFillMap[i][j + 1] == n && !mMap.bottomWall(i, j))
                            j++;
                        else if (j > 0 && mFillMap[i][j - 1] == n && !mMap.topWall(i, j))
                            j--;
                        else if (i < width - 1 && mFillMap[i + 1][j] == n && !mMap.rightWall(i, j))
                            i++;
                        else if (i > 0 && mFillMap[i - 1][j] == n && !mMap.leftWall(i, j))
                            i--;
                        path.add(new Coord(i, j));
                    }
                    Collections.reverse(path);
                    return path;
                } else
                    return null;
            }

            int n = mFillMap[p.x][p.y] + 1;
            for (DIRECTION d : DIRECTION.values()) {
                if (mMap.isCanMove(p, d))
                    push(new Coord(p.x + d.dx, p.y + d.dy), n);
            }
        }
    }
}
