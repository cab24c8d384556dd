/*
 * Callback contract for walking a DDL parse tree, with one method per parser rule or labelled
 * alternative, such as single or paired sizes.
 */
package com.jallavik.dbaccess.parser;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

public interface DDLVisitor<T> extends ParseTreeVisitor<T> {

	T visitDdl(DDLParser.DdlContext ctx);

	T visitField(DDLParser.FieldContext ctx);

	T visitFieldName(DDLParser.FieldNameContext ctx);

	T visitFieldType(DDLParser.FieldTypeContext ctx);

	T visitSINGLESIZE(DDLParser.SINGLESIZEContext ctx);

	T visitTUPLESIZE(DDLParser.TUPLESIZEContext ctx);

	T visitType(DDLParser.TypeContext ctx);
}
