/*
 * Serializable model for a digital-paper hot area that can hold nested areas and a flat x,y vertex
 * list. setPts parses the vertex string, and contains tests a point against it as a rectangle for
 * two points or as a polygon for three or more.
 */
package cn.kf.newsclient.widget.digitalpaper

import java.io.Serializable

/**
 * 数字报热区：一个版面（imagePath 为版面大图，areas 为其中的文章热区），
 * 或版面中的一篇文章（pts 为它在大图上的多边形顶点，两个点时为矩形的对角）
 */
class HotArea() : Serializable {
    var areaId: String = ""
    var areaTitle: String = ""
    var imagePath: String? = null
    var desc: String? = null
    var author: String? = null
    var subTitle: String? = null
    var otherTitle: String? = null
    var shareLink: String? = null
    val areas = arrayListOf<HotArea>()
    /**
     * Stored as x0, y0, x1, y1, …; only setPts changes it.
     */
    var pts = FloatArray(0)
        private set

    constructor(areaId: String, areaTitle: String, imagePath: String) : this() {
        this.areaId = areaId
        this.areaTitle = areaTitle
        this.imagePath = imagePath
    }

    /**
     * 由 "x1,y1,x2,y2,..." 形式的坐标串设置顶点
     */
    fun setPts(pts: String, split: String) {
        // Empty or non-numeric pieces are dropped; with an odd count, contains ignores the last
        // value.
        this.pts = pts.split(split).mapNotNull { it.trim().toFloatOrNull() }.toFloatArray()
    }

    /**
     * (x, y)（大图上的坐标）是否在热区内
     */
    fun contains(x: Float, y: Float): Boolean {
        val n = pts.size / 2
        // Fewer than two points, including an unset list, never contain anything.
        if (n < 2) return false
        if (n == 2) {
            return x in minOf(pts[0], pts[2])..maxOf(pts[0], pts[2]) && y in minOf(pts[1], pts[3])..maxOf(pts[1], pts[3])
        }
        var inside = false
        var j = n - 1
        for (i in 0 until n) {
            val xi = pts[2 * i]
            val yi = pts[2 * i + 1]
            val xj = pts[2 * j]
            val yj = pts[2 * j + 1]
            // Ray casting counts edge crossings to the right of (x, y). The first check rules out
            // horizontal edges, so the division never meets yj - yi = 0.
            if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) inside = !inside
            j = i
        }
        return inside
    }

    override fun toString() = "HotArea(areaId=$areaId, areaTitle=$areaTitle, imagePath=$imagePath, areas=${areas.size})"
}
