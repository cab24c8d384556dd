/*
 * Default visitor for the DDL parse tree: each callback only descends into the node's children, so
 * a subclass overrides just the rules it needs. Child results combine through
 * AbstractParseTreeVisitor's default aggregation, which keeps the last child's result.
 */
package com.jallavik.dbaccess.parser;

import org.antlr.v4.runtime.tree.AbstractParseTreeVisitor;

public class DDLBaseVisitor<T> extends AbstractParseTreeVisitor<T> implements DDLVisitor<T> {

	@Override public T visitDdl(DDLParser.DdlContext ctx) { return visitChildren(ctx); }

	@Override public T visitField(DDLParser.FieldContext ctx) { return visitChildren(ctx); }

	@Override public T visitFieldName(DDLParser.FieldNameContext ctx) { return visitChildren(ctx); }

	@Override public T visitFieldType(DDLParser.FieldTypeContext ctx) { return visitChildren(ctx); }

	@Override public T visitSINGLESIZE(DDLParser.SINGLESIZEContext ctx) { return visitChildren(ctx); }

	@Override public T visitTUPLESIZE(DDLParser.TUPLESIZEContext ctx) { return visitChildren(ctx); }

	@Override public T visitType(DDLParser.TypeContext ctx) { return visitChildren(ctx); }
}
