/*
 * Finds a grid path with a wave search. getWay copies the template grid and marks the start and
 * finish. It then floods distances outward from the finish through cells that are 0 until the
 * start is touched, and walks back from the start through ever smaller distances. The result holds
 * the step count in slot 0 and cell indices after it, ending at the finish.
 */
package ru.telbemex.hunt;

public class FindWay {
    int[] maps;
    int mapW;
    int mapH;
    int[] map;
    int[] wave;
    int[] way;
    int[] ofs_wave;
    int[] ofs_way;
    int pnt;
    int marker;
    int collect;
    int cid;
    boolean isFinished;

    public final void Init(int[] _map, int _mapw, int _maph) {
        maps = _map;
        map = new int[_mapw * _maph];
        wave = new int[_mapw * _maph];
        way = new int[_mapw * _maph];
        mapW = _mapw;
        mapH = _maph;
        // The wave spreads in 4 directions, but the path may step in all 8 directions, including
        // diagonals. An offset that crosses the left or right edge is skipped where it is used.
        ofs_wave = new int[]{1, -1, mapW, -mapW};
        ofs_way = new int[]{-mapW - 1, -mapW, -mapW + 1, 1, mapW + 1, mapW, mapW - 1, -1};

    }

    public final void Paint(int id, int color) {
        for (int i = 0; i < 4; i++) {
            cid = ofs_wave[i] + id;
            // The column test rejects offsets that wrap to the other end of a row.
            if (cid >= 0 && cid < mapW * mapH && Math.abs(cid % mapW - id % mapW) <= 1) {
                if (map[cid] == 0) {
                    map[cid] = color;
                    // wave works as a queue: pnt..marker is the layer being expanded and collect
                    // the last cell queued, so color is each cell's step distance from the finish.
                    wave[++collect] = cid;
                } else if (map[cid] == -3) {
                    isFinished = true;
                    return;
                }
            }
        }
    }

    public final void makeWave(int finish) {
        int color = 1;
        marker = 0;
        pnt = 0;
        collect = 0;
        wave[0] = finish;
        isFinished = false;
        while (!isFinished) {
            // Stops when a layer adds no cells, meaning the start cannot be reached.
            if (pnt > collect)
                break;
            for (int i = pnt; i <= marker; i++) {
                Paint(wave[i], color);
            }
            color++;
            pnt = marker + 1;
            marker = collect;
        }
    }

    public final void makeWay(int start) {
        int curr = start;
        int Last = 10000;
        int LastID = 0;
        way[0] = 0;
        while (Last != -2) {
            for (int i = 0; i < 8; i++) {
                cid = ofs_way[i] + curr;
                if (cid >= 0 && cid < mapW * mapH && Math.abs(cid % mapW - curr % mapW) <= 1) {
                    // Last is not reset, so each step needs a strictly smaller value; the finish's
                    // -2 beats every distance and ends the loop.
                    if ((map[cid] > 0 || map[cid] == -2) && map[cid] < Last) {
                        LastID = cid;
                        Last = map[cid];
                    }
                }
            }
            curr = LastID;
            way[0]++;
            // If no neighbour beats Last, LastID stays unchanged and the same cell is appended
            // until way fills; way[0] is then reset to 0.
            if (way[0] == way.length) {
                way[0] = 0;
                break;
            }
            way[way[0]] = LastID;
        }
    }

    public final int[] getWay(int start, int finish) {
        System.arraycopy(maps, 0, map, 0, mapW * mapH);
        map[start] = -3;
        map[finish] = -2;
        makeWave(finish);
        makeWay(start);
        return way;
    }
}
