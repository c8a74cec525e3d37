package com.frame.entity;

/**
 * 列表单元格：分隔行
 */
public class CellLine {
}
