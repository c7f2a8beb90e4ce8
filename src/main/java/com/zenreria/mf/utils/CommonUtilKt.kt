package com.zenreria.mf.utils

// 扩展函数实现FIFO队列（首尾添加/删除）
fun <T> MutableList<T>.addWithLimit(item: T, maxSize: Int) {
    add(item)
    // Drops at most one oldest item per call, so a list already longer than maxSize stays over the
    // limit.
    if (size > maxSize) {
        removeAt(0)
    }
}
