package com.belvebex.ttlapp.model;

/**
 * A game's rules (RuleIntroduction keeps one; nothing reads its members yet).
 */
public class GameRule {
}
